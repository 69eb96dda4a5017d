/*
 * Asks the user to confirm registering a prescription, with a message built from the medicine
 * index passed as an argument. The host activity must implement OnMedicineRegisterConfirmListener,
 * which is captured in onAttach. Confirm passes the dialog to that listener without dismissing it.
 * Cancel, the back key or an outside touch closes the dialog without any callback.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogPrescriptionRegisterConfirmBinding
import util.WindowUtils
import jp.welvovan.karte.R

class PrescriptionRegisterConfirmDialog : DialogFragment() {

    var listener: OnMedicineRegisterConfirmListener? = null
    /**
     * Without a MEDICINE_INDEX_KEY entry the index falls back to DEFAULT_VALUE, 0. If no arguments
     * bundle was set at all, it throws NullPointerException instead.
     */
    private val medicineIndex by lazy { arguments!!.getInt("MEDICINE_INDEX_KEY", DEFAULT_VALUE) }

    // Activityにコールバックを設定する
    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity!!.let {
            // A host that lacks the listener interface makes attach fail with ClassCastException.
            if (it !is OnMedicineRegisterConfirmListener) {
                throw ClassCastException("this is not ${OnMedicineRegisterConfirmListener::class.java.simpleName}.")
            }
            listener = it
        }
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        val binding: DialogPrescriptionRegisterConfirmBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_prescription_register_confirm, null, false)
        dialog.setContentView(binding.root)
        dialog.window?.let {
            WindowUtils.configureWindow(0, it)
        }

        // The index is inserted into the format string's placeholder, so an argument of 3 puts 3
        // into the message, and a missing argument puts 0.
        val text = getString(R.string.prescription_register_confirm_medicine_message_format, medicineIndex)
        binding.messageText.text = text

        binding.confirmButton.setOnClickListener {
            listener?.onRegisterConfirm(this)
        }

        binding.cancelButton.setOnClickListener {
            // Cancel closes the dialog locally and never reaches the listener.
            dismiss()
        }

        // Unlike the other confirm dialogs, this one can be closed with the back key or an outside
        // touch, which behaves like cancel.
        this.isCancelable = true

        return dialog
    }

    interface OnMedicineRegisterConfirmListener {
        fun onRegisterConfirm(dialog: PrescriptionRegisterConfirmDialog)
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
