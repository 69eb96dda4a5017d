/*
 * Shows a confirmation dialog for finishing receipt of all medicines, with the pharmacy name, the
 * hospital name and the dispensing date taken from its arguments. onAttach stores the host
 * activity as the listener and fails if the activity does not implement the interface below.
 * onCreateDialog builds a dialog with no title bar, fills the data-binding layout and wires two
 * buttons. Confirm calls the host's onConfirm and then dismisses; cancel only dismisses.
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
import util.DayOfWeekFormatter
import jp.welvovan.karte.R
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import databinding.DialogMedicineAllFinishConfirmBinding
import bundle.BundleUtils
import util.WindowUtils

/**
 * お薬受取完了ボタン
 * 確定ボタンダイアログ初期表示
 */
class MedicineAllFinishConfirmDialog: DialogFragment() {

    companion object {
        @JvmField val DEFAULT_FLAG: Int = 0
    }

    /**
     * These are read lazily from the fragment arguments under fixed keys on first access inside
     * onCreateDialog, so the caller must put all three keys into the arguments before showing the
     * dialog.
     */
    private val pharmacyName by lazy { BundleUtils.getString(arguments, "PHARMACY_NAME_KEY") }
    private val dispensingDate by lazy { BundleUtils.getString(arguments, "DISPENSING_DATE_KEY") }
    private val hospitalName by lazy { BundleUtils.getString(arguments, "HOSPITAL_NAME_KEY") }

    /**
     * Set once in onAttach and read by the click listeners below; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: OnMedicineAllFinishConfirmListener
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be the activity itself, not a parent fragment; a detached fragment fails
        // here with a NullPointerException, and an activity without the interface fails with
        // ClassCastException.
        val listener = activity!!
        if (listener is OnMedicineAllFinishConfirmListener) {
            this.listener = listener
        } else {
            throw ClassCastException("this is not ${OnMedicineAllFinishConfirmListener::class.java.simpleName}.")
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        // The dispensing date argument must be a year-month-day string with hyphens; any other
        // shape makes LocalDate.parse throw and dialog creation fails.
        val dispensingDateFormater = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val date = LocalDate.parse(dispensingDate,dispensingDateFormater)

        val binding = DataBindingUtil.inflate<DialogMedicineAllFinishConfirmBinding>(
                LayoutInflater.from(activity),
                R.layout.dialog_medicine_all_finish_confirm,
                null,
                false)

        // Year, month and day go to the string resource as separate integers, followed by the
        // weekday text that DayOfWeekFormatter builds from the parsed date.
        binding.dispensingDateText.text = getString(
            R.string.dialog_medicine_all_finish_confirm_dispensing_date,
            date.year,
            date.monthValue,
            date.dayOfMonth,
            DayOfWeekFormatter.format(requireContext(),date.dayOfWeek))

        binding.hospitalName = hospitalName
        binding.pharmacyName = pharmacyName
        dialog.setContentView(binding.root)
        dialog.window?.let { WindowUtils.configureWindow(Color.TRANSPARENT, it) }

        binding.cancelButton.setOnClickListener(AllFinishCancelClickListener(this, 1))
        binding.confirmButton.setOnClickListener(AllFinishConfirmClickListener(this, 1))
        // When the dialog is closed with the back key, onConfirm is not called, just as with the
        // cancel button.
        isCancelable = true
        return dialog
    }

    /**
     * お薬受取完了ボタン
     * 確定ボタンダイアログリスナー
     */
    interface OnMedicineAllFinishConfirmListener {
        /**
         * Runs on the confirm tap, while the dialog is still showing, because dismiss is called
         * only afterwards.
         */
        fun onConfirm(dialog: MedicineAllFinishConfirmDialog)
    }
}

/** Cancel: closes the dialog. */
private class AllFinishCancelClickListener(private val dialog: MedicineAllFinishConfirmDialog, private val button: Int) : View.OnClickListener {
    override fun onClick(v: View) = dialog.dismiss()
}

/** Confirm: tells the host, then closes the dialog. */
private class AllFinishConfirmClickListener(private val dialog: MedicineAllFinishConfirmDialog, private val button: Int) : View.OnClickListener {
    /**
     * The host is notified before dismiss, so it receives the dialog while it is still attached.
     */
    override fun onClick(v: View) {
        dialog.listener.onConfirm(dialog)
        dialog.dismiss()
    }
}
