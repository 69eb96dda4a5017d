/*
 * Asks the user to confirm a medicine registration in a title-less dialog and reports the choice
 * to the host activity. onAttach takes the host as the listener and throws ClassCastException if
 * it does not implement the interface, so the listener is set before onCreateDialog wires the
 * buttons. Cancel just closes the dialog. Register notifies the listener and then closes it.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.dialog

import android.view.View
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogMedicineRegisterConfirmBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setOnClickAction
import util.WindowUtils

class MedicineRegisterConfirmDialog : DialogFragment() {
    // Container Activitymust implement this interface
    lateinit var listener: OnMedicineRegisterConfirmListener

    // 各種ボタンのクリックリスナー
    interface OnMedicineRegisterConfirmListener {
        fun onMedicineRegisterConfirm(dialog: MedicineRegisterConfirmDialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity!!
        if (activity is OnMedicineRegisterConfirmListener) {
            listener = activity
        } else {
            throw ClassCastException("this is not " + OnMedicineRegisterConfirmListener::class.java.simpleName + ".")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        // Window features must be requested before setContentView below; requesting one after
        // content is set makes Android throw.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        @Suppress("DEPRECATION")
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        // Inflated with no parent because the dialog supplies its own window, so the root's layout
        // params come from setContentView.
        val view = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_medicine_register_confirm, null, false, null) as DialogMedicineRegisterConfirmBinding
        dialog.setContentView(view.root)

        dialog.window?.let {
            WindowUtils.configureWindow(
                Color.TRANSPARENT,
                it
            )
        }

        view.cancelButton.setOnClickListener(DialogClickListener(this, 1))
        view.registerButton.setOnClickAction {
            // The listener is called before dismiss(), so the host receives the dialog while it is
            // still showing.
            listener.onMedicineRegisterConfirm(this)
            dismiss()
        }

        isCancelable = true
        return dialog
    }

    companion object {
        const val DEFAULT_ARG = 0
    }
}

/** The dialog's plain buttons: each closes it. */
private class DialogClickListener(private val dialog: MedicineRegisterConfirmDialog, private val button: Int) : View.OnClickListener {
    /**
     * The button number is not read; any click closes the dialog without telling the listener.
     */
    override fun onClick(v: View) = dialog.dismiss()
}
