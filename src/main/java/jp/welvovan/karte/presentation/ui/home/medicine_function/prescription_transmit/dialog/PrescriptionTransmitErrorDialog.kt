/*
 * Shows an error message in a title-less dialog and picks one of two layouts from a boolean
 * argument. In both layouts the OK button only dismisses the dialog. Launcher packs the message
 * and the flag into the arguments bundle, then shows the dialog under a fixed tag, but only when
 * no fragment already holds that tag. The lazy properties read those arguments on first use inside
 * onCreateDialog, so the arguments must be set before the dialog is shown.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog

import android.view.View
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import bundle.BundleUtils
import databinding.DialogPrescriptionTransmitErrorBinding
import databinding.DialogPrescriptionTransmitReceiveTimeErrorBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.onClick
import util.WindowUtils

class PrescriptionTransmitErrorDialog : DialogFragment() {
    companion object {
        const val REQUEST_NONE = 0
        private const val MESSAGE_KEY = "MESSAGE_KEY"
        private const val IS_RECEIVE_TIME_KEY = "IS_RECEIVE_TIME_KEY"
    }

    /**
     * Read lazily, so the bundle is consulted only once, when onCreateDialog first fills the
     * message text.
     */
    private val message: String by lazy { BundleUtils.getString(arguments, MESSAGE_KEY) }
    /**
     * The !! throws if the dialog was created without arguments. A missing key falls back to
     * false, which selects the general error layout.
     */
    private val isReceiveTime: Boolean by lazy { arguments!!.getBoolean(IS_RECEIVE_TIME_KEY, false) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        // Window features must be requested before content is added, so this has to run ahead of
        // setContentView below.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        dialog.window?.let { WindowUtils.configureWindow(0, it) }

        // true inflates the receive-time layout and false inflates the general one. Both bindings
        // expose messageText and okButton, and only binding.root is used afterwards.
        val binding = if (isReceiveTime) {
            DataBindingUtil.inflate<DialogPrescriptionTransmitReceiveTimeErrorBinding>(
                LayoutInflater.from(activity), R.layout.dialog_prescription_transmit_receive_time_error, null, false
            ).also {
                it.messageText.text = message
                // This listener and the one in the else branch both just call dismiss.
                it.okButton onClick ReceiveTimeOkClickListener(this)
            }
        } else {
            DataBindingUtil.inflate<DialogPrescriptionTransmitErrorBinding>(
                LayoutInflater.from(activity), R.layout.dialog_prescription_transmit_error, null, false
            ).also {
                it.messageText.text = message
                it.okButton onClick OkClickListener(this)
            }
        }
        dialog.setContentView(binding.root)
        return dialog
    }

    object Launcher {
        fun show(supportFragmentManager: FragmentManager, message: String, isReceiveTime: Boolean) {
            PrescriptionTransmitErrorDialog().apply {
                arguments = Bundle().apply {
                    putString(MESSAGE_KEY, message)
                    putBoolean(IS_RECEIVE_TIME_KEY, isReceiveTime)
                }
            }.let { dialog ->
                if (supportFragmentManager.findFragmentByTag("PrescriptionTransmitImageDeleteConfirmDialog") == null) {
                    dialog.show(supportFragmentManager, "PrescriptionTransmitImageDeleteConfirmDialog")
                }
            }
        }
    }
}

/** OK of the receive-time error: closes the dialog. */
private class ReceiveTimeOkClickListener(private val dialog: PrescriptionTransmitErrorDialog) : View.OnClickListener {
    override fun onClick(v: View) = dialog.dismiss()
}

/** OK: closes the dialog. */
private class OkClickListener(private val dialog: PrescriptionTransmitErrorDialog) : View.OnClickListener {
    override fun onClick(v: View) = dialog.dismiss()
}
