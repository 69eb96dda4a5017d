/*
 * Shows a batch of blood-pressure records for confirmation and reports the OK tap to the host
 * activity. onAttach binds the listener to the activity. onCreateDialog then reads the record list
 * from the activity's launching intent and fills a data-binding layout with the record count and
 * the first and last timestamps. Because the click handler calls the listener without a check,
 * onAttach must have run before the button can be used.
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
 * 「[血圧]　複数取得」
 * 　「血圧」の複数の記録を表示する確認用ダイアログ。
 */
class OmcBloodPressureMultiRecordConfirmDialog : DialogFragment() {

    /*
     * Public(External)
     */
    interface OnOmcBloodPressureMultiRecordConfirmListener {
        fun onConfirm(dialog: OmcBloodPressureMultiRecordConfirmDialog)
    }

    lateinit var listener: OnOmcBloodPressureMultiRecordConfirmListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity itself must implement the listener: a missing activity throws through
        // !!, and any other activity throws ClassCastException during attach.
        listener = activity!!.let { activity ->
            if (activity is OnOmcBloodPressureMultiRecordConfirmListener) {
                activity
            } else {
                throw ClassCastException(
                    "this is not ${OnOmcBloodPressureMultiRecordConfirmListener::class.java.simpleName}."
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The records come from the activity's intent rather than fragment arguments; a missing
        // extra or a different type makes the cast throw.
        val list =
            requireActivity().intent.getSerializableExtra("omc_blood_pressure_map") as ArrayList<HashMap<String, String>>
        // first() and last() throw on an empty list. Each timestamp keeps its first 16 characters,
        // a shorter one throws, and a missing key gives an empty string.
        val startTime = list.first()["timestamp"]?.substring(0, 16) ?: ""
        val startTime2 = list.first()["timestamp"]?.substring(0, 16) ?: ""
        val endTime2 = list.last()["timestamp"]?.substring(0, 16) ?: ""

        val dialog = Dialog(requireActivity())
        // requestFeature has to run before setContentView, because a window rejects feature
        // requests once content is set.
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
        binding.setBloodPressureCount(list.size)
        binding.setWeightCount(0)
        binding.setStepsCount(0)
        binding.startDateTimeText.setText(startTime)
        // The term runs from the list's first element to its last in the order received, with no
        // sorting; with one record both ends match.
        binding.termText.text = getString(R.string.term_date_time, startTime2, endTime2)

        dialog.setContentView(binding.root)

        dialog.window?.let { window ->
            WindowUtils.configureWindow(
                0,
                window
            )
        }

        // Locks the dialog before notifying: cancelling is turned off, the button is disabled and
        // the root stops taking clicks and focus.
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
