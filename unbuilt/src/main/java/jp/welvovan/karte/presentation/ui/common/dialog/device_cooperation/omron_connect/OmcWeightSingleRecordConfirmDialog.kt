package jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogOmcWeightSingleRecordConfirmBinding
import jp.welvovan.karte.R
import kotlin.collections.y_2
import listener.ConfirmCodeSubmitClickListener
import utils.WindowUtils

/**
 * OMRON connect(健康体重計単品)における測定データ確認ダイアログ
 */
class OmcWeightSingleRecordConfirmDialog : DialogFragment() {

    companion object {
        const val DEFAULT_FLAG = 0
    }
    private lateinit var listener: OnOmcWeightSingleRecordConfirmListener

    interface OnOmcWeightSingleRecordConfirmListener {

        fun onConfirm(dialogFragment: OmcWeightSingleRecordConfirmDialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 親 Activity がリスナーを実装していることを確認する
        val currentActivity = activity!!
        if (!OnOmcWeightSingleRecordConfirmListener::class.java.isInstance(currentActivity)) {
            throw ClassCastException("this is not " + OnOmcWeightSingleRecordConfirmListener::class.java.simpleName + ".")
        }
        listener = currentActivity as OnOmcWeightSingleRecordConfirmListener
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val omcWeightMaps = requireActivity().intent.getSerializableExtra("omc_weight_map") as ArrayList<HashMap<String, String>>
        val omcWeightMap = y_2.B(omcWeightMaps) as HashMap<String, String>
        val timeStamp = omcWeightMap["timestamp"]?.substring(0, 16) ?: ""
        val weight = omcWeightMap["weight"] ?: "0.00"

        val dialog = Dialog(requireActivity())
        dialog.window?.apply {
            requestFeature(STYLE_NO_TITLE) // タイトルを非表示にする
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
        val binding = DataBindingUtil.inflate<DialogOmcWeightSingleRecordConfirmBinding>(LayoutInflater.from(activity), R.layout.dialog_omc_weight_single_record_confirm, null, false, null) // 取得データ表示ViewBinding
        binding.setPrimaryMode(DEFAULT_FLAG)
        binding.setTertiaryMode(1)
        binding.setSecondaryMode(DEFAULT_FLAG)
        binding.textTimestamp.setText(timeStamp)
        binding.textWeight.setText(weight)
        dialog.setContentView(binding.root)

        dialog.window?.let { WindowUtils.configure(0, it) }
        // 確定ボタンが押下された際のリスナー生成
        val clickListener = ConfirmCodeSubmitClickListener(DEFAULT_FLAG, binding, this)
        binding.buttonConfirm.setOnClickListener(clickListener)
        isCancelable = true

        return dialog
    }
}
