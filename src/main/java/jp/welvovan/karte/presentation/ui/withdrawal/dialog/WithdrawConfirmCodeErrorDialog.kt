/*
 * Builds the error dialog by hand in onCreateDialog: a plain platform Dialog without a title,
 * whose content is the inflated view binding and whose window is set up by WindowUtils.
 */
package jp.welvovan.karte.presentation.ui.withdrawal.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import androidx.fragment.app.DialogFragment
import databinding.DialogWithdrawalConfirmCodeErrorBinding
import util.WindowUtils

/** Tells that the typed confirmation code was not the one shown; its button closes it. */
class WithdrawConfirmCodeErrorDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        // requestFeature has to come before setContentView, or the window throws.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogWithdrawalConfirmCodeErrorBinding.inflate(LayoutInflater.from(activity), null, false)
        dialog.setContentView(binding.root)
        dialog.window?.let { WindowUtils.configureWindow(0, it) }
        binding.closeButton.setOnClickListener { dismiss() }
        return dialog
    }
}
