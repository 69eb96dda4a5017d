/*
 * Asks the host activity to confirm finishing. Cancel only dismisses, while OK first calls the
 * host's onFinishConfirmed and then dismisses. onAttach takes the listener from the activity and
 * throws ClassCastException when the activity does not implement OnConfirmListener. This sets the
 * listener before the dialog, and so its buttons, can exist.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog

import android.view.View
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogPrescriptionTransmitFinishConfirmBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.onClick
import util.WindowUtils

class PrescriptionTransmitFinishConfirmDialog : DialogFragment() {
  interface OnConfirmListener {
    fun onFinishConfirmed(dialog: PrescriptionTransmitFinishConfirmDialog)
  }

  companion object {
    const val DEFAULT_CODE = 0
  }

  /**
   * lateinit: reading it before onAttach throws UninitializedPropertyAccessException.
   */
  lateinit var listener: OnConfirmListener

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // activity!! throws NullPointerException if no activity is attached. The safe cast turns a
    // wrong host type into the ClassCastException below.
    listener = activity!! as? OnConfirmListener
        ?: throw ClassCastException("this is not ${OnConfirmListener::class.java.simpleName}.")
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = Dialog(requireActivity())

    // The no-title feature is requested before setContentView, as the window requires.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
    dialog.window?.let { WindowUtils.configureWindow(0, it) }
    val binding = DataBindingUtil.inflate<DialogPrescriptionTransmitFinishConfirmBinding>(
        LayoutInflater.from(activity), R.layout.dialog_prescription_transmit_finish_confirm, null, false
    )

    dialog.setContentView(binding.root)
    binding.cancelButton onClick CancelClickListener(this)
    // The OK path depends on listener, which onAttach filled before onCreateDialog runs.
    binding.okButton onClick FinishOkClickListener(this)
    return dialog
  }
}

/** Cancel: closes the dialog. */
private class CancelClickListener(private val dialog: PrescriptionTransmitFinishConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View) = dialog.dismiss()
}

/** OK: tells the host, then closes the dialog. */
private class FinishOkClickListener(private val dialog: PrescriptionTransmitFinishConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // The host is notified while the dialog is still showing, and dismiss follows only after
        // the callback returns.
        dialog.listener.onFinishConfirmed(dialog)
        dialog.dismiss()
    }
}
