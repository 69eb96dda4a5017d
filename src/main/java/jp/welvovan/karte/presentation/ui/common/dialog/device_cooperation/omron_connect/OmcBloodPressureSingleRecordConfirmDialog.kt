/*
 * Shows a single blood-pressure record for confirmation and reports the OK tap to the host
 * activity. onAttach binds the listener to the activity. onCreateDialog takes the first record
 * from the list in the activity's intent and shows its time, systolic, diastolic and pulse values.
 * It then wires the OK button, which locks the dialog before calling the listener.
 */
package jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogOmronConnectRecordConfirmBinding
import jp.welvovan.karte.R
import util.WindowUtils

/**
 * 「[血圧]　1件取得」
 * 　「血圧」の記録１件を表示する確認用ダイアログ。
 */
class OmcBloodPressureSingleRecordConfirmDialog : DialogFragment() {

    /*
     * Public(External)
     */
    interface
        OnOmcBloodPressureSingleRecordConfirmListener {
        fun onConfirm(dialog: OmcBloodPressureSingleRecordConfirmDialog)
    }

    lateinit var listener: OnOmcBloodPressureSingleRecordConfirmListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to an activity that does not implement the listener throws ClassCastException,
        // and having no activity at all throws through !!.
        listener = activity!!.let { activity ->
            if (activity is OnOmcBloodPressureSingleRecordConfirmListener) {
                activity
            } else {
                throw ClassCastException(
                    "this is not ${OnOmcBloodPressureSingleRecordConfirmListener::class.java.simpleName}."
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only the first element is read, so extra records are ignored; an empty list makes
        // first() throw, and a missing extra makes the cast throw.
        val map =
            (requireActivity().intent.getSerializableExtra("omc_blood_pressure_map") as ArrayList<HashMap<String, String>>).first()

        // A timestamp shorter than 16 characters throws here. Missing measurement keys fall back
        // to "0", and present values are shown as stored, without parsing.
        val startTime = map["timestamp"]?.substring(0, 16) ?: ""
        val systolicVal = map["systolicVal"] ?: "0"
        val diastolicVal = map["diastolicVal"] ?: "0"
        val pulseVal = map["pulse"] ?: "0"

        val dialog = Dialog(requireActivity())
        // requestFeature has to come before setContentView below, or the window throws.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )

        val binding: DialogOmronConnectRecordConfirmBinding =
            DataBindingUtil.inflate(
                LayoutInflater.from(activity),
                R.layout.dialog_omron_connect_record_confirm,
                null,
                false,
                null
            )

        // The layout gets a blood-pressure count of 1, with zero weight and step counts.
        binding.setBloodPressureCount(1)
        binding.setWeightCount(0)
        binding.setStepsCount(0)
        binding.dateTimeText.setText(startTime)
        binding.firstValueText.setText(systolicVal)
        binding.secondValueText.setText(diastolicVal)
        binding.thirdValueText.setText(pulseVal)

        dialog.setContentView(binding.root)

        dialog.window?.let { window ->
            WindowUtils.configureWindow(
                0,
                window
            )
        }

        binding.okButton.setOnClickListener {
            // Returns early once the button has been disabled, so a later click does not reach
            // onConfirm a second time.
            if (!binding.okButton.isEnabled) return@setOnClickListener
            binding.okButton.isEnabled = false
            isCancelable = false
            binding.root.also {
                it.isClickable = false
                it.isFocusable = false
            }
            listener.onConfirm(this)
        }

        // The dialog starts cancelable; the first accepted tap turns this off.
        isCancelable = true

        return dialog
    }
}
