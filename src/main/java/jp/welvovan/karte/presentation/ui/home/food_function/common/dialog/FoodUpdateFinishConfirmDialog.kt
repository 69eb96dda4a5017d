/*
 * Shows a full-screen confirmation dialog with two buttons, wired to UpdateConfirmClickListener
 * and DismissClickListener, which each receive this fragment. onAttach runs before onCreateDialog
 * and binds the host activity as listener. onCreateDialog then builds the window, inflates the
 * layout and styles it through WindowUtils.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogFoodAddUpdateFinishConfirmBinding as FoodUpdateFinishConfirmBinding
import jp.welvovan.karte.R
import listener.DismissClickListener
import listener.UpdateConfirmClickListener
import util.WindowUtils

class FoodUpdateFinishConfirmDialog : DialogFragment() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    interface OnFoodAddUpdateFinishConfirmListener {
        fun onUpdateFinishConfirmed(dialog: FoodUpdateFinishConfirmDialog)
    }

    /**
     * Stays null until onAttach, then holds the host activity.
     */
    var listener: OnFoodAddUpdateFinishConfirmListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement the listener.
        val activity = activity!!
        if (activity !is OnFoodAddUpdateFinishConfirmListener)
            // Throwing here stops attachment, so a host without the interface fails before any
            // dialog is shown.
            throw ClassCastException("this is not ${OnFoodAddUpdateFinishConfirmListener::class.java.simpleName}.")

        listener = activity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity()).apply {
            // Window features must be requested before setContentView below, otherwise the
            // platform throws.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
        }

        // With no parent and no attaching, the root stays detached, so setContentView can take it.
        val binding = DataBindingUtil.inflate<FoodUpdateFinishConfirmBinding>(
            LayoutInflater.from(requireActivity()),
            R.layout.dialog_food_add_update_finish_confirm,
            null,
            false,
            null
        )

        dialog.setContentView(binding.root)

        dialog.window?.apply {
            WindowUtils.applyStyle(DEFAULT_CODE, this)
        }

        binding.confirmButton.setOnClickListener(UpdateConfirmClickListener(this))
        binding.dismissButton.setOnClickListener(DismissClickListener(this))

        // Lets the back key cancel the dialog without going through either button.
        isCancelable = true

        return dialog
    }
}
