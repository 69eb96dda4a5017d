/*
 * Shows a full-screen, non-cancelable error dialog whose text comes from a string resource passed
 * in the fragment arguments. The host activity must implement the listener interface, since
 * attaching to any other activity throws. Pressing the single button dismisses the dialog and then
 * notifies that listener.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import util.WindowUtils
import databinding.DialogPrescriptionQrReadErrorBinding

class PrescriptionQrReadErrorDialog : DialogFragment() {
    
    /**
     * Callback the host activity gets after the user confirms the error.
     */
    interface OnPrescriptionQrReadErrorListener {
        fun onQrReadErrorConfirmed(dialog: PrescriptionQrReadErrorDialog)
    }

    companion object {
        private const val DEFAULT_ARG = 0
    }

    /**
     * Set from the host activity in onAttach; it is public, so a caller can replace it after
     * attach.
     */
    var listener : OnPrescriptionQrReadErrorListener? = null

    /**
     * Read on first use, in onCreateDialog; this throws if the fragment was created without
     * arguments, and falls back to DEFAULT_ARG when the key is absent.
     */
    private val messageRes by lazy {
        arguments!!.getInt("MESSAGE_RES_KEY", DEFAULT_ARG)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val hostActivity = activity!!
        // Rejects any host that does not implement the listener, so the confirm callback always
        // has an activity to reach.
        if (hostActivity is OnPrescriptionQrReadErrorListener) {
            listener = hostActivity
        } else {
            throw ClassCastException("this is not ${OnPrescriptionQrReadErrorListener::class.java.simpleName}.")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        val binding = DialogPrescriptionQrReadErrorBinding.inflate(LayoutInflater.from(activity), null, false)
        dialog.setContentView(binding.root)

        dialog.window?.let { WindowUtils.configureWindow(0, it) }

        // Shows the message resource ID taken from the arguments.
        binding.textStatus.setText(messageRes)
        ErrorDialogConfirmClickListener(this).also {
            binding.buttonUpdateFieldFinish.setOnClickListener(it)
        }

        // Back presses and touches outside do not close the dialog, so the user has to press the
        // button.
        isCancelable = false

        return dialog
    }

    private class ErrorDialogConfirmClickListener (private val dialog: PrescriptionQrReadErrorDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            // Dismisses before notifying, so the dialog is already closing when the host reacts.
            dialog.dismiss()
            dialog.listener?.onQrReadErrorConfirmed(dialog)
        }
    }
}
