/*
 * Shows a full-screen, non-cancelable dialog with a primary and a secondary button and reports
 * which one the user pressed. It is built like the QR read error dialog: onAttach takes the host
 * activity as the listener and throws if the activity does not implement the interface. Each
 * button has its own listener class. Both dismiss the dialog and then call the matching callback,
 * so the host decides what happens next.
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
import databinding.DialogPrescriptionQrReadRegisteredBinding

class PrescriptionQrReadRegisteredDialog : DialogFragment() {
    
    interface OnPrescriptionQrReadRegisteredListener {
        fun onPrimaryButtonClicked(dialog: PrescriptionQrReadRegisteredDialog)
        fun onSecondaryButtonClicked(dialog: PrescriptionQrReadRegisteredDialog)
    }

    companion object

    /**
     * Holds the host activity after onAttach; it is null before that, and the safe calls below
     * skip the callback in that case.
     */
    var listener : OnPrescriptionQrReadRegisteredListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val hostActivity = activity!!
        // A host that does not implement the listener interface fails here, during attach, and not
        // later on a button press.
        if (hostActivity is OnPrescriptionQrReadRegisteredListener) {
            listener = hostActivity
        } else {
            throw ClassCastException("this is not ${OnPrescriptionQrReadRegisteredListener::class.java.simpleName}.")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        val binding = DialogPrescriptionQrReadRegisteredBinding.inflate(LayoutInflater.from(activity), null, false)
        dialog.setContentView(binding.root)

        dialog.window?.let { WindowUtils.configureWindow(0, it) }

        // The primary action is wired to the button named buttonUpdateFieldFinish in the layout.
        RegisteredDialogPrimaryClickListener(this).also {
            binding.buttonUpdateFieldFinish.setOnClickListener(it)
        }
        RegisteredDialogSecondaryClickListener(this).also {
            binding.buttonSecondary.setOnClickListener(it)
        }

        // With cancel turned off, the dialog can only close through one of the two buttons or
        // through code that calls dismiss.
        isCancelable = false

        return dialog
    }

    private class RegisteredDialogPrimaryClickListener(private val dialog: PrescriptionQrReadRegisteredDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            // Dismissing first means the host gets the callback while the dialog is already
            // closing.
            dialog.dismiss()
            dialog.listener?.onPrimaryButtonClicked(dialog)
        }
    }

    private class RegisteredDialogSecondaryClickListener(private val dialog: PrescriptionQrReadRegisteredDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            dialog.listener?.onSecondaryButtonClicked(dialog)
        }
    }
}
