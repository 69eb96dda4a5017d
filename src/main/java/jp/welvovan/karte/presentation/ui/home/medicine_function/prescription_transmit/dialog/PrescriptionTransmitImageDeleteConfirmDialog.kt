/*
 * Asks the host activity to confirm deleting an image. Cancel only dismisses, while Delete calls
 * the host's onDeleteConfirmed and then dismisses. onAttach binds the listener to the activity and
 * throws ClassCastException when the activity does not implement OnConfirmListener. Because of
 * that, the delete callback always has a target once the dialog is created.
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
import databinding.DialogPrescriptionTransmitImageDeleteConfirmBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.onClick
import util.WindowUtils

class PrescriptionTransmitImageDeleteConfirmDialog : DialogFragment() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    interface OnConfirmListener {
        fun onDeleteConfirmed(dialog: PrescriptionTransmitImageDeleteConfirmDialog)
    }

    /**
     * lateinit: set only in onAttach, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: OnConfirmListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // activity!! throws NullPointerException when no activity is attached. A host that does
        // not implement the interface gets the ClassCastException instead.
        listener = activity!! as? OnConfirmListener
            ?: throw ClassCastException("this is not ${OnConfirmListener::class.java.simpleName}.")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())

        // This must come before setContentView at the end of the method.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        dialog.window?.let { WindowUtils.configureWindow(0, it) }
        val binding = DataBindingUtil.inflate<DialogPrescriptionTransmitImageDeleteConfirmBinding>(
            LayoutInflater.from(activity), R.layout.dialog_prescription_transmit_image_delete_confirm, null, false
        )

        dialog.setContentView(binding.root)
        binding.cancelButton onClick DeleteCancelClickListener(this)
        // Only this button reaches the host, and the cancel button never notifies it.
        binding.deleteButton onClick DeleteClickListener(this)
        return dialog
    }
}

/** Cancel: closes the dialog. */
private class DeleteCancelClickListener(private val dialog: PrescriptionTransmitImageDeleteConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View) = dialog.dismiss()
}

/** Delete: tells the host, then closes the dialog. */
private class DeleteClickListener(private val dialog: PrescriptionTransmitImageDeleteConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // The callback runs before dismiss, so the host handles the deletion while this dialog is
        // still attached.
        dialog.listener.onDeleteConfirmed(dialog)
        dialog.dismiss()
    }
}
