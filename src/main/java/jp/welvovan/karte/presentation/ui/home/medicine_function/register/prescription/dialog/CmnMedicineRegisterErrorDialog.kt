/*
 * Shows an error message, taken from the MESSAGE_KEY argument, in a dialog whose OK button just
 * closes it. Unlike the other dialogs it needs no host interface: nothing is reported back, so the
 * caller only has to put the message in the arguments before showing it.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog

import android.view.View
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import bundle.getStringOrEmpty
import databinding.DialogCmnMedicineRegisterErrorBinding
import util.WindowUtils
import jp.welvovan.karte.R

class CmnMedicineRegisterErrorDialog : DialogFragment() {

  /**
   * Read on first access, inside onCreateDialog, and then cached for this fragment instance.
   */
  private val message by lazy { arguments.getStringOrEmpty("MESSAGE_KEY") }

  /**
   * ダイアログ生成
   * @return Dialog
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // 共通 お薬情報登録時のエラー表示ダイアログ生成
    val dialog = Dialog(requireActivity())
    // Must come before setContentView, since window features cannot be requested once content is
    // added.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

    val binding = DataBindingUtil.inflate<DialogCmnMedicineRegisterErrorBinding>(
        LayoutInflater.from(activity), R.layout.dialog_cmn_medicine_register_error, null,
        false, null)
    dialog.setContentView(binding.root)
    dialog.window?.let { WindowUtils.configureWindow(0, it) }

    // エラーメッセージ表示
    binding.messageText.text = message

    // OK ボタンリスナー設定
    val listener = CmnMedicineRegisterErrorClickListener(this)
    binding.okButton.setOnClickListener(listener)

    // A cancel, e.g. the back key, also closes it, with the same outcome as OK because nothing is
    // reported either way.
    isCancelable = true

    return dialog
  }

  companion object {
    const val NO_VALUE = 0
  }
}

/** OK: closes the dialog. */
private class CmnMedicineRegisterErrorClickListener(private val dialog: CmnMedicineRegisterErrorDialog) : View.OnClickListener {
    /**
     * Only dismisses; no result is sent anywhere.
     */
    override fun onClick(v: View) = dialog.dismiss()
}
