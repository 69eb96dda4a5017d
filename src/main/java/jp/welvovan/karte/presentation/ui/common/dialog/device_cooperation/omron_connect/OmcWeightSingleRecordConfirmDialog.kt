/*
 * Shows a confirm dialog for one weight reading taken from the host activity's intent. It fills
 * the shared record-confirm layout with the weight count set to 1 and the blood-pressure and steps
 * counts set to 0. onAttach binds the listener to the host activity before onCreateDialog builds
 * the window, the binding and the OK handler. The OK press is handled by a
 * ConfirmCodeSubmitClickListener that receives the zero flag, the binding and this dialog.
 */
package jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogOmronConnectRecordConfirmBinding
import jp.welvovan.karte.R
import listener.ConfirmCodeSubmitClickListener
import util.WindowUtils

/**
 * OMRON connect(健康体重計単品)における測定データ確認ダイアログ
 */
class OmcWeightSingleRecordConfirmDialog : DialogFragment() {

    companion object {
        const val DEFAULT_FLAG = 0
    }
    lateinit var listener: OnOmcWeightSingleRecordConfirmListener

    interface OnOmcWeightSingleRecordConfirmListener {

        fun onConfirm(dialogFragment: OmcWeightSingleRecordConfirmDialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 親 Activity がリスナーを実装していることを確認する
        val currentActivity = activity!!
        // Fails fast with ClassCastException when the host activity does not implement the
        // listener, so a mismatch shows at attach time rather than when the listener is first
        // used.
        if (!OnOmcWeightSingleRecordConfirmListener::class.java.isInstance(currentActivity)) {
            throw ClassCastException("this is not " + OnOmcWeightSingleRecordConfirmListener::class.java.simpleName + ".")
        }
        listener = currentActivity as OnOmcWeightSingleRecordConfirmListener
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The extra must be a list of string maps: a missing extra fails the cast, and first()
        // throws NoSuchElementException on an empty list, so callers must put at least one map.
        val omcWeightMaps = requireActivity().intent.getSerializableExtra("omc_weight_map") as ArrayList<HashMap<String, String>>
        val omcWeightMap = omcWeightMaps.first() as HashMap<String, String>
        // Keeps the first 16 characters of the timestamp. A missing key shows an empty string,
        // while a value shorter than 16 characters throws StringIndexOutOfBoundsException.
        val timeStamp = omcWeightMap["timestamp"]?.substring(0, 16) ?: ""
        val weight = omcWeightMap["weight"] ?: "0.00"

        val dialog = Dialog(requireActivity())
        dialog.window?.apply {
            requestFeature(STYLE_NO_TITLE) // タイトルを非表示にする
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
        val binding = DataBindingUtil.inflate<DialogOmronConnectRecordConfirmBinding>(LayoutInflater.from(activity), R.layout.dialog_omron_connect_record_confirm, null, false, null) // 取得データ表示ViewBinding
        // The same zero constant serves as the blood-pressure and steps counts, so only the weight
        // count is nonzero.
        binding.setBloodPressureCount(DEFAULT_FLAG)
        binding.setWeightCount(1)
        binding.setStepsCount(DEFAULT_FLAG)
        binding.dateTimeText.setText(timeStamp)
        binding.firstValueText.setText(weight)
        dialog.setContentView(binding.root)

        dialog.window?.let { WindowUtils.configureWindow(0, it) }
        // 確定ボタンが押下された際のリスナー生成
        val clickListener = ConfirmCodeSubmitClickListener(DEFAULT_FLAG, binding, this)
        binding.okButton.setOnClickListener(clickListener)
        // A back press can dismiss this dialog without going through the OK listener.
        isCancelable = true

        return dialog
    }
}
