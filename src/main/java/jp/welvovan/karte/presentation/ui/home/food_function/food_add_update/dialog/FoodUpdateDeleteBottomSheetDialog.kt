/*
 * Presents a bottom sheet with update and delete actions for a food entry. The host activity must
 * implement OnFoodUpdateDeleteBottomSheetListener; onAttach checks this and stores the activity as
 * the listener. Each button reports its click to that listener, passing this dialog, then
 * dismisses the sheet. The layout's isOldFood flag comes from the fragment arguments, so arguments
 * must be set before the view is created.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.DialogFoodUpdateDeleteBottomSheetBinding as FragmentBottomSheetUpdateDeleteFoodBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.onClick

class FoodUpdateDeleteBottomSheetDialog : BottomSheetDialogFragment() {

    lateinit var listener: OnFoodUpdateDeleteBottomSheetListener

    /**
     * Read on first use, in onCreateView. Null arguments throw here, and a missing key yields
     * false.
     */
    private val isOldFood by lazy {
        arguments!!.getBoolean("IS_OLD_FOOD_KEY", false)
    }

    interface OnFoodUpdateDeleteBottomSheetListener {
        fun onUpdateClicked(dialog: FoodUpdateDeleteBottomSheetDialog)
        fun onDeleteClicked(dialog: FoodUpdateDeleteBottomSheetDialog)
    }

    companion object {
        const val INITIAL_INDEX = 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentActivity = activity!!
        // Fails at attach time with ClassCastException when the activity lacks the interface,
        // rather than failing later on a click.
        if (OnFoodUpdateDeleteBottomSheetListener::class.java.isInstance(parentActivity).not()) {
            throw ClassCastException("this is not " + OnFoodUpdateDeleteBottomSheetListener::class.java.simpleName + ".")
        }
        listener = parentActivity as OnFoodUpdateDeleteBottomSheetListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<FragmentBottomSheetUpdateDeleteFoodBinding>(
            inflater, R.layout.dialog_food_update_delete_bottom_sheet, container, false, null
        )
        binding.isOldFood = isOldFood
        binding.update.onClick {
            // The listener runs before dismiss, so the host handles the action while the sheet is
            // still showing.
            listener.onUpdateClicked(this)
            dismiss()
        }
        binding.delete.onClick {
            listener.onDeleteClicked(this)
            dismiss()
        }
        return binding.root
    }
}
