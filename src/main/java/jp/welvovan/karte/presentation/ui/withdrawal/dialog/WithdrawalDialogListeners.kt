/*
 * Click and focus handlers for the withdrawal dialogs. Each reads what it needs from its dialog
 * (listener, randomCode), and the submit and complete handlers notify the dialog's listener before
 * dismissing it.
 */
package jp.welvovan.karte.presentation.ui.withdrawal.dialog

import android.app.Dialog
import android.view.View
import android.view.WindowManager
import databinding.DialogWithdrawalConfirmCodeBinding

/** The completion dialog's button: tells the host and closes the dialog. */
internal class WithdrawalCompleteClickListener(private val dialog: WithdrawalCompleteDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.listener.onWithdrawComplete(dialog)
        dialog.dismiss()
    }
}

/** The code dialog's close button. */
internal class ConfirmCodeCloseClickListener(private val dialog: WithdrawalConfirmCodeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

/** Brings up the keyboard while the code field has the focus. */
internal class ConfirmCodeFocusListener(private val dialog: Dialog) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // The soft input mode is only raised here; losing focus leaves the keyboard setting as
            // it was.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }
}

/** The code dialog's OK button: hands the typed code and the shown code to the host, then closes. */
internal class ConfirmCodeSubmitClickListener(
    private val type: Int,
    private val dialog: WithdrawalConfirmCodeDialog,
    private val binding: DialogWithdrawalConfirmCodeBinding
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The code is compared by the listener, not here. Both the typed text and randomCode are
        // passed, and the dialog closes whether they match or not.
        dialog.listener.onConfirmCode(dialog, binding.codeInput.text.toString(), dialog.randomCode)
        dialog.dismiss()
    }
}
