/*
 * Shows a batch of step records for confirmation and reports the OK tap to the host activity.
 * onAttach binds the listener to the activity. onCreateDialog reads the record list from the
 * activity's intent under omc_steps_map and gives the layout the record count as the step count.
 * It also shows the first and last timestamps and wires the OK button, which locks the dialog and
 * calls the listener.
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
 * 「[歩数]　複数取得」
 * 　「歩数」の複数の記録を表示する確認用ダイアログ。
 */
class OmcStepsMultiRecordConfirmDialog : DialogFragment() {

    /*
     * Public(External)
     */
    interface OnOmcStepsMultiRecordConfirmListener {
        fun onConfirm(dialog: OmcStepsMultiRecordConfirmDialog)
    }

    lateinit var listener: OnOmcStepsMultiRecordConfirmListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is the activity itself; a non-implementing activity throws
        // ClassCastException and a missing one throws through !!.
        listener = activity!!.let { activity ->
            if (activity is OnOmcStepsMultiRecordConfirmListener) {
                activity
            } else {
                throw ClassCastException(
                    "this is not ${OnOmcStepsMultiRecordConfirmListener::class.java.simpleName}."
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val list =
            requireActivity().intent.getSerializableExtra("omc_steps_map") as ArrayList<HashMap<String, String>>
        // An empty list makes first() and last() throw. A timestamp shorter than 16 characters
        // throws, and a missing timestamp yields an empty string.
        val startTime = list.first()["timestamp"]?.substring(0, 16) ?: ""
        val startTime2 = list.first()["timestamp"]?.substring(0, 16) ?: ""
        val endTime2 = list.last()["timestamp"]?.substring(0, 16) ?: ""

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
        // Only the step count is nonzero; five records give 0, 0 and 5.
        binding.setStepsCount(list.size)
        binding.startDateTimeText.setText(startTime)
        // The start and end come from the list's first and last elements as ordered by the sender.
        binding.termText.text = getString(R.string.term_date_time, startTime2, endTime2)

        dialog.setContentView(binding.root)

        dialog.window?.let { window ->
            WindowUtils.configureWindow(
                0,
                window
            )
        }

        // Cancelling, the button and the root are all disabled before onConfirm runs; nothing here
        // dismisses the dialog.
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
