/*
 * Shows one step record for confirmation and reports the OK tap to the host activity. onAttach
 * binds the listener to the activity. onCreateDialog takes the first record from the activity's
 * intent and formats its step count with digit grouping. Distance and energy are truncated to one
 * decimal, with the decimal shown only when the stored text has a point. The OK button then locks
 * the dialog and calls the listener.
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
 * 「[歩数]　1件取得」
 * 　「歩数」の記録を1件表示する確認用ダイアログ。
 */
class OmcStepsSingleRecordConfirmDialog : DialogFragment() {

    /*
     * Public(External)
     */
    interface OnOmcStepsSingleRecordConfirmListener {
        fun onConfirm(dialog: OmcStepsSingleRecordConfirmDialog)
    }

    lateinit var listener: OnOmcStepsSingleRecordConfirmListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = activity!!.let { activity ->
            if (activity is OnOmcStepsSingleRecordConfirmListener) {
                activity
            } else {
                throw ClassCastException(
                    "this is not ${OnOmcStepsSingleRecordConfirmListener::class.java.simpleName}."
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Records after the first are ignored; an empty list or a missing extra throws.
        val map =
            (requireActivity().intent.getSerializableExtra("omc_steps_map") as ArrayList<HashMap<String, String>>).first()

        val startTime = map["timestamp"]?.substring(0, 16) ?: ""
        // Missing keys fall back to defaults that still parse below; "0.0" keeps a decimal place
        // for distance.
        val step = map["step"] ?: "0"
        val distance = map["distance"] ?: "0.0"
        val energy = map["energy"] ?: "0"

        val dialog = Dialog(requireActivity())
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
        binding.setBloodPressureCount(0)
        binding.setWeightCount(0)
        binding.setStepsCount(1)
        binding.dateTimeText.setText(startTime)
        // toInt throws NumberFormatException on text with a decimal point or beyond Int range.
        // "%,d" groups digits with the default locale's separator, so "12345" shows as "12,345" in
        // an English locale.
        val stepString = String.format("%,d", step.toInt())
        binding.firstValueText.text = stepString
        // 小数点以下第2位以下を切り捨て、元の値に小数点がある場合のみ小数1桁で表示する
        val distanceString =
            if (distance.contains(".")) String.format("%,.1f", Math.floor(distance.toDouble() * 10) / 10)
            else String.format("%,.0f", Math.floor(distance.toDouble() * 10) / 10)
        binding.secondValueText.text = distanceString
        // Energy follows the same rule: "123.99" gives floor(1239.9) = 1239, divided by 10 is
        // 123.9, and shows "123.9", while "1234" shows "1,234".
        val energyString = if (energy.contains(".")) String.format(
            "%,.1f",
            Math.floor(energy.toDouble() * 10) / 10
        ) else String.format("%,.0f", Math.floor(energy.toDouble() * 10) / 10)
        binding.thirdValueText.text = energyString

        dialog.setContentView(binding.root)

        dialog.window?.let { window ->
            WindowUtils.configureWindow(0, window)
        }

        // Turns off cancelling and disables the button and root before calling onConfirm.
        binding.okButton.setOnClickListener {
            isCancelable = false
            binding.okButton.isEnabled = false
            binding.root.also {
                it.isClickable = false
                it.isFocusable = false
            }
            listener.onConfirm(this)
        }

        isCancelable = true

        return dialog
    }
}
