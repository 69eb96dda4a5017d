/*
 * A dialog shown once withdrawal has finished, with only a close button. onAttach takes the host
 * activity as OnWithdrawCompleteListener, so attaching to any other activity throws
 * ClassCastException. onCreateDialog then builds a plain Dialog without a title, sets the inflated
 * layout as content, applies WindowUtils to the window and hands the close button to
 * WithdrawalCompleteClickListener together with this fragment.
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
import databinding.DialogWithdrawalCompleteBinding as WithdrawalCompleteDialogBinding
import jp.welvovan.karte.R
import util.WindowUtils

class WithdrawalCompleteDialog : DialogFragment() {

  interface OnWithdrawCompleteListener {
    fun onWithdrawComplete(dialog: WithdrawalCompleteDialog)
  }

  companion object {
    private const val DEFAULT_VALUE = 0
  }

  /**
   * Assigned in onAttach, so reading it before attach throws UninitializedPropertyAccessException.
   */
  lateinit var listener: OnWithdrawCompleteListener

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // The check uses the activity, not the context argument.
    val activity = getActivity()
    listener = if (activity is OnWithdrawCompleteListener) {
      activity
    } else {
      throw ClassCastException("this is not ${OnWithdrawCompleteListener::class.java.simpleName}.")
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = Dialog(requireActivity())

    // requestFeature has to run before setContentView, or Android throws.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
    )

    val binding = DataBindingUtil.inflate(
        LayoutInflater.from(getActivity()),
        R.layout.dialog_withdrawal_complete,
        null,
        false,
        null
    ) as WithdrawalCompleteDialogBinding
    dialog.setContentView(binding.root)

    // The window is nullable, so if there is no window this setup is skipped.
    dialog.window?.let {
      WindowUtils.configureWindow(
          DEFAULT_VALUE,
          it
      )
    }

    binding.closeButton.setOnClickListener(WithdrawalCompleteClickListener(this))
    // Back and outside touches do not dismiss it, which leaves the close button as the only exit.
    setCancelable(false)

    return dialog
  }
}
