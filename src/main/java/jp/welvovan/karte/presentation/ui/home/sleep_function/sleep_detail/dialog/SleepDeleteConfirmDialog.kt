/*
 * Shows a title-less dialog that asks the user to confirm deleting a sleep record and passes a
 * confirmation to the host activity. onAttach stores the activity as the listener, and
 * onCreateDialog builds the window, inflates the bound layout and wires both buttons. The OK
 * button calls onDeleteConfirmed with this dialog and then dismisses it, while the cancel button
 * is handled by SleepDeleteConfirmClickListener.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogSleepDeleteConfirmBinding as SleepDeleteConfirmBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setOnSafeClickListener
import util.WindowUtils

class SleepDeleteConfirmDialog : DialogFragment() {

    interface OnSleepDeleteConfirmListener {
        fun onDeleteConfirmed(dialog: SleepDeleteConfirmDialog)
    }

    lateinit var listener: OnSleepDeleteConfirmListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This fails at attach time instead of at the first click. A null activity throws from the
        // !! before the type is checked.
        if (activity!! !is OnSleepDeleteConfirmListener) {
            throw ClassCastException("this is not ${OnSleepDeleteConfirmListener::class.java.simpleName}.")
        }
        listener = activity as OnSleepDeleteConfirmListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.let {
            // requestFeature has to run before setContentView below, because Android rejects
            // feature requests once content has been added.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
        val binding: SleepDeleteConfirmBinding = DataBindingUtil.inflate(
            LayoutInflater.from(activity),
            R.layout.dialog_sleep_delete_confirm,
            null,
            false
        )

        dialog.setContentView(binding.root)
        dialog.window?.let { WindowUtils.configureWindow(0, it) }

        binding.cancelButton.setOnClickListener(SleepDeleteConfirmClickListener(this))

        binding.okButton.setOnSafeClickListener {
            listener.onDeleteConfirmed(this)
            this.dismiss()
        }

        isCancelable = true

        return dialog
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
