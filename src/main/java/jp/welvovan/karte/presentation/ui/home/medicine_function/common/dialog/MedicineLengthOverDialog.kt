/*
 * Shows a message in an untitled dialog whose only button closes it, with nothing reported back to
 * the caller. Callers use the companion's show or showDialog, which forward to Launcher. Launcher
 * stores the message in the argument bundle and shows the fragment tagged with its class name.
 * onCreateDialog inflates the bound layout and fills in the message, which is read lazily from
 * those arguments.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import bundle.BundleUtils
import databinding.DialogMedicineLengtOverBinding
import jp.welvovan.karte.R
import util.WindowUtils

class MedicineLengthOverDialog : DialogFragment() {

    companion object {
        private const val MESSAGE_KEY = "MESSAGE_KEY"
        /**
         * Passed as the flags argument of WindowUtils.configureWindow, so no extra flags are
         * requested there.
         */
        private const val NO_FLAGS = 0

        // The names other screens give Launcher.showDialog.
        fun showDialog(supportFragmentManager: FragmentManager, message: String) = Launcher.showDialog(supportFragmentManager, message)
        fun show(supportFragmentManager: FragmentManager, message: String) = Launcher.showDialog(supportFragmentManager, message)
    }

    private val message: String by lazy {
        BundleUtils.getString(arguments, MESSAGE_KEY)
    }

    object Launcher {
        fun showDialog(supportFragmentManager: FragmentManager, message: String) {
            val tag = MedicineLengthOverDialog::class.java.simpleName
            val dialog = MedicineLengthOverDialog().also {
                it.arguments = Bundle().apply {
                    putString(MESSAGE_KEY, message)
                }
            }
            // If the manager already holds a fragment with this tag, the call does nothing and the
            // new instance is dropped.
            if (supportFragmentManager.findFragmentByTag(tag) == null) dialog.show(
                supportFragmentManager,
                tag
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(requireActivity()).also {
            // Window features must be requested before setContentView further down, or the request
            // is rejected.
            it.window?.requestFeature(Window.FEATURE_NO_TITLE)
            it.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
        }

        val binding = DataBindingUtil.inflate<DialogMedicineLengtOverBinding>(
            LayoutInflater.from(activity),
            R.layout.dialog_medicine_lengt_over,
            null,
            false
        ).also {
            it.message = message
        }
        dialog.setContentView(binding.root)
        dialog.window?.let {
            WindowUtils.configureWindow(NO_FLAGS, it)
        }
        binding.okButton.setOnClickListener {
            dismiss()
        }
        // Back press can close the dialog as well as the OK button.
        isCancelable = true

        return dialog
    }
}
