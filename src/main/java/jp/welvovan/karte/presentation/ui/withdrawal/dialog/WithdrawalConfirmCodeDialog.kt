/*
 * A dialog that asks the user to retype a random six-digit code before withdrawal. Each instance
 * creates its code when it is constructed, so a new instance shows a new code. onAttach requires
 * the host activity to implement OnWithdrawConfirmCodeListener and otherwise throws
 * ClassCastException. onCreateDialog shows the code, focuses the input and passes the close and OK
 * buttons to their listener classes. Unlike the completion dialog, this one can be cancelled.
 */
package jp.welvovan.karte.presentation.ui.withdrawal.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogWithdrawalConfirmCodeBinding as WithdrawalConfirmCodeDialogBinding
import jp.welvovan.karte.R
import util.WindowUtils

class WithdrawalConfirmCodeDialog : DialogFragment() {

  interface OnWithdrawConfirmCodeListener {
    fun onConfirmCode(
      dialog: WithdrawalConfirmCodeDialog,
      enterCode: String,
      randomCode: String
    )
  }

  companion object {
    private const val DEFAULT_VALUE = 0
  }

  /**
   * Six iterations each add one digit from 0 to 9, for example "048213". Leading zeros are kept,
   * so the value must stay a String.
   */
  val randomCode: String = (0..5).joinToString("") { (0..9).random().toString() }

  lateinit var listener: OnWithdrawConfirmCodeListener

  override fun onAttach(context: Context) {
    super.onAttach(context)

    val activity = getActivity()
    listener = if (activity is OnWithdrawConfirmCodeListener) {
      activity
    } else {
      throw ClassCastException("this is not ${OnWithdrawConfirmCodeListener::class.java.simpleName}.")
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = Dialog(requireActivity())

    // This must happen before setContentView below, or Android throws.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
    )

    val binding = DataBindingUtil.inflate(
        LayoutInflater.from(getActivity()),
        R.layout.dialog_withdrawal_confirm_code,
        null,
        false,
        null
    ) as WithdrawalConfirmCodeDialogBinding
    dialog.setContentView(binding.root)

    dialog.window?.let {
      WindowUtils.configureWindow(
          DEFAULT_VALUE,
          it
      )
    }

    // ランダムの認証コード
    binding.codeText.text = randomCode

    // The focus listener receives the Dialog itself, not this fragment.
    binding.codeInput.onFocusChangeListener = ConfirmCodeFocusListener(dialog)
    // Focus is requested after the listener is set, so the listener also sees this first focus
    // change.
    binding.codeInput.requestFocus()

    binding.closeButton.setOnClickListener(ConfirmCodeCloseClickListener(this))

    // The submit listener receives this fragment and the binding, which gives it access to the
    // typed input and randomCode.
    binding.okButton.setOnClickListener(ConfirmCodeSubmitClickListener(1, this, binding))

    setCancelable(true)

    return dialog
  }
}
