/*
 * Asks the user to confirm the receipt of one medicine, whose name comes from the fragment
 * arguments. onAttach takes the host activity as the listener and throws when the activity does
 * not implement the interface. onCreateDialog builds a dialog with no title bar, binds the
 * medicine name into the layout and wires confirm and cancel. Confirm tells the host and then
 * dismisses; cancel only dismisses.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.dialog

import android.view.View
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import jp.welvovan.karte.R
import bundle.BundleUtils
import util.WindowUtils
import databinding.DialogMedicineFinishConfirmBinding

/**
 * それぞれのお薬の受取に関するボタン押下後の確定ダイアログ初期表示
 */
class MedicineFinishConfirmDialog: DialogFragment() {

    companion object {
        @JvmField val DEFAULT_FLAG: Int = 0
    }

    /**
     * Read lazily from the arguments under a fixed key when onCreateDialog binds it, so the key
     * must be set before the dialog is shown.
     */
    private val medicineName by lazy { BundleUtils.getString(arguments, "MEDICINE_NAME_KEY") }

    /**
     * Assigned in onAttach; the confirm listener reads it, so an unattached dialog would throw
     * UninitializedPropertyAccessException on access.
     */
    lateinit var listener: OnMedicineFinishConfirmListener
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A NullPointerException occurs when the fragment has no activity; a host that is not the
        // listener gets a ClassCastException.
        val listener = activity!!
        if (listener is OnMedicineFinishConfirmListener) {
            this.listener = listener
        } else {
            throw ClassCastException("this is not ${OnMedicineFinishConfirmListener::class.java.simpleName}.")
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)


        val binding = DataBindingUtil.inflate<DialogMedicineFinishConfirmBinding>(
            LayoutInflater.from(activity),
            R.layout.dialog_medicine_finish_confirm,
            null,
            false)

        binding.medicineName = medicineName
        dialog.setContentView(binding.root)
        dialog.window?.let { WindowUtils.configureWindow(Color.TRANSPARENT, it) }

        binding.confirmButton.setOnClickListener(FinishConfirmClickListener(this))
        binding.cancelButton.setOnClickListener(FinishCancelClickListener(this))
        // Back-key dismissal closes the dialog without calling onConfirm.
        isCancelable = true
        return dialog
    }

    /**
     * お薬受取完了ボタン
     * 確定ダイアログリスナー
     */
    interface OnMedicineFinishConfirmListener {
        fun onConfirm(dialog: MedicineFinishConfirmDialog)
    }
}

/** Confirm: tells the host, then closes the dialog. */
private class FinishConfirmClickListener(private val dialog: MedicineFinishConfirmDialog) : View.OnClickListener {
    /**
     * Calls the host first and only then dismisses the dialog.
     */
    override fun onClick(v: View) {
        dialog.listener.onConfirm(dialog)
        dialog.dismiss()
    }
}

/** Cancel: closes the dialog. */
private class FinishCancelClickListener(private val dialog: MedicineFinishConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View) = dialog.dismiss()
}
