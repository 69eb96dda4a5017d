/*
 * Shows a bottom sheet that offers the camera or the gallery as an image source and reports the
 * choice to the hosting activity. The activity becomes the listener when the sheet attaches. Each
 * button calls the matching listener method with this sheet, then dismisses it, so the host must
 * implement the listener interface.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.DialogFoodAddImageBottomSheetBinding as FoodAddImageBottomSheetBinding
import jp.welvovan.karte.extensions.setThrottledClickListener

class FoodAddImageBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    interface OnFoodAddImageBottomSheetListener {
        fun onCameraSelected(dialog: FoodAddImageBottomSheetDialog)

        fun onGallerySelected(dialog: FoodAddImageBottomSheetDialog)
    }

    lateinit var listener: OnFoodAddImageBottomSheetListener

    /**
     * Binds the listener to the host activity, not to the context or a parent fragment. Attaching
     * to an activity that lacks the interface throws ClassCastException, so the sheet fails at
     * attach time rather than on the first tap.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity!!.let {
            listener = when (it) {
                is OnFoodAddImageBottomSheetListener -> it
                else -> throw ClassCastException(
                    "this is not ${OnFoodAddImageBottomSheetListener::class.java.simpleName}."
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FoodAddImageBottomSheetBinding.inflate(inflater, container, false).also {
            it.camera.setThrottledClickListener {
                listener.onCameraSelected(this)
                dismiss()
            }

            it.gallery.setThrottledClickListener {
                listener.onGallerySelected(this)
                dismiss()
            }
        }

        return binding.root
    }
}
