/*
 * Shows a batch of weight records for confirmation and reports the OK tap to the host activity.
 * onAttach binds the listener to the activity. onCreateDialog reads the record list from the
 * activity's intent under omc_weight_map and passes its size as the weight count. It shows the
 * first and last timestamps and wires the OK button, which locks the dialog and then calls the
 * listener.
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
 * 「[体重]　複数取得」
 * 　「体重」の複数の記録を表示する確認用ダイアログ。
 */
class OmcWeightMultiRecordConfirmDialog : DialogFragment() {

    /*
     * Public(External)
     */
    interface
        OnOmcWeightMultiRecordConfirmListener {
        fun onConfirm(dialog: OmcWeightMultiRecordConfirmDialog)
    }

    lateinit var listener: OnOmcWeightMultiRecordConfirmListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, with ClassCastException, if the activity does not implement the
        // listener; a null activity throws through !!.
        listener = activity!!.let { activity ->
            if (activity is OnOmcWeightMultiRecordConfirmListener) {
                activity
            } else {
                throw ClassCastException(
                    "this is not ${OnOmcWeightMultiRecordConfirmListener::class.java.simpleName}."
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val list =
            requireActivity().intent.getSerializableExtra("omc_weight_map") as ArrayList<HashMap<String, String>>
        // first() and last() need at least one record. Each timestamp is cut to 16 characters, so
        // a shorter one throws, while a missing one becomes an empty string.
        val startTime = list.first()["timestamp"]?.substring(0, 16) ?: ""
        val startTime2 = list.first()["timestamp"]?.substring(0, 16) ?: ""
        val endTime2 = list.last()["timestamp"]?.substring(0, 16) ?: ""

        val dialog = Dialog(requireActivity())
        // This feature request must precede setContentView, or the window throws.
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
        // Only the weight count is set from the data, for example 4 records give 0, 4 and 0.
        binding.setWeightCount(list.size)
        binding.setStepsCount(0)
        binding.startDateTimeText.setText(startTime)
        binding.termText.text = getString(R.string.term_date_time, startTime2, endTime2)

        dialog.setContentView(binding.root)

        dialog.window?.let { window ->
            WindowUtils.configureWindow(
                0,
                window
            )
        }

        // The dialog is made non-cancelable and its button and root are disabled before onConfirm
        // is called.
        binding.okButton.setOnClickListener {
            isCancelable = false
            binding.okButton.isEnabled = false
            binding.root.also {
                it.isClickable = false
                it.isFocusable = false
            }
            listener.onConfirm(this)
        }

        // Starts cancelable until the OK handler switches this off.
        isCancelable = true

        return dialog
    }
}
