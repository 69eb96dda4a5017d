/*
 * Shows a message in an untitled dialog and tells the hosting activity when OK is pressed. Callers
 * use the companion's show or showDialog, which forward to Launcher. Launcher puts the message in
 * the argument bundle and shows the fragment tagged with its class name. onAttach takes the
 * listener from the activity. onCreateDialog then inflates the bound layout, fills in the message
 * from the arguments and wires both buttons. Close only dismisses, while OK notifies the listener
 * and then dismisses.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import bundle.BundleUtils
import databinding.DialogMedicineAddUpdateFinishConfirmBinding
import jp.welvovan.karte.R
import util.WindowUtils

class MedicineAddUpdateFinishConfirmDialog : DialogFragment() {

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

    /**
     * Read on first use in onCreateDialog, after Launcher has stored it under MESSAGE_KEY in the
     * arguments.
     */
    private val message: String by lazy {
        BundleUtils.getString(arguments, MESSAGE_KEY)
    }

    object Launcher {
        fun showDialog(supportFragmentManager: FragmentManager, message: String) {
            val tag = MedicineAddUpdateFinishConfirmDialog::class.java.simpleName
            val dialog = MedicineAddUpdateFinishConfirmDialog().also {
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

    interface OnFoodAddUpdateFinishConfirmListener {
        fun onAddUpdateFinished(dialog: MedicineAddUpdateFinishConfirmDialog)
    }

    /**
     * Assigned in onAttach and read only by the OK button handler.
     */
    private var listener: OnFoodAddUpdateFinishConfirmListener? = null

    /**
     * Attaching to an activity that does not implement the listener throws ClassCastException, so
     * the mistake fails before any dialog is built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must implement the listener.
        listener = when (val activity = activity!!) {
            is OnFoodAddUpdateFinishConfirmListener -> activity
            else -> throw ClassCastException("this is not ${OnFoodAddUpdateFinishConfirmListener::class.java.simpleName}.")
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

        val binding = DataBindingUtil.inflate<DialogMedicineAddUpdateFinishConfirmBinding>(
            LayoutInflater.from(activity),
            R.layout.dialog_medicine_add_update_finish_confirm,
            null,
            false
        ).also {
            it.message = message
        }
        dialog.setContentView(binding.root)
        dialog.window?.let {
            WindowUtils.configureWindow(NO_FLAGS, it)
        }
        binding.closeButton.setOnClickListener {
            dismiss()
        }
        binding.okButton.setOnClickListener {
            // The activity is notified while the dialog is still showing, and dismissal follows.
            listener?.onAddUpdateFinished(this)
            dismiss()
        }
        // Back press can close the dialog this way without the listener being called.
        isCancelable = true

        return dialog
    }
}
