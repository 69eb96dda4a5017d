/*
 * Shows a bottom sheet with two choices, camera or album, for adding a prescription image, and
 * reports the tapped choice to the hosting activity. The activity must implement the nested
 * listener interface. onAttach checks this and stores it, so the listener is ready before
 * onCreateView wires the buttons. Each button calls its listener method with this dialog and then
 * dismisses the sheet.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.DialogPrescriptionAddImageBottomSheetBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.onClick

class PrescriptionAddImageBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var listener: OnPrescriptionAddImageBottomSheetListener

    /**
     * Throws ClassCastException at attach time when the host activity does not implement the
     * listener, because the click handlers call listener without any further check.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity!!.let {
            if (it is OnPrescriptionAddImageBottomSheetListener) {
                listener = it
            } else {
                val errorMessage =
                    "this is not ${OnPrescriptionAddImageBottomSheetListener::class.java.simpleName}."
                throw ClassCastException(errorMessage)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding =
            DataBindingUtil.inflate<DialogPrescriptionAddImageBottomSheetBinding>(
                inflater,
                R.layout.dialog_prescription_add_image_bottom_sheet,
                container,
                false
            )
        // The listener is called before dismiss, so the host receives the dialog while it is still
        // showing.
        binding.camera.onClick {
            // 「カメラ」を選択
            listener.onCameraSelected(this)
            dismiss()
        }
        binding.gallery.onClick {
            // 「アルバム」を選択
            listener.onGallerySelected(this)
            dismiss()
        }

        return binding.root
    }

    interface OnPrescriptionAddImageBottomSheetListener {

        /**
         * 「カメラ」が選択された
         *
         * @param dialog 呼び元のダイアログ
         */
        fun onCameraSelected(dialog: PrescriptionAddImageBottomSheetDialog)

        /**
         * 「アルバム」が選択された
         *
         * @param dialog 呼び元のダイアログ
         */
        fun onGallerySelected(dialog: PrescriptionAddImageBottomSheetDialog)
    }
}
