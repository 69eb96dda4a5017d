/*
 * Lets the user type a custom capacity value, shows the unit that CapacityUnitConverter derives
 * from the text as it changes, and hands the result to the host activity. The host must implement
 * OnMedicineCapacityUnitOtherEditListener: onAttach stores it, and onCreateDialog later wires the
 * buttons that call it. Text flows from the edit field through the watcher into otherValue and
 * into the binding's unit value. The OK button converts the trimmed text again, then either
 * reports the text and closes or reports the number and stays open.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.dialog

import android.text.Editable
import android.text.TextWatcher
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import bundle.getStringOrEmpty
import util.CapacityUnitConverter
import databinding.DialogMedicineCapacityUnitOtherEditBinding
import util.WindowUtils
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setOnSingleClickListener
import util.TextInputFilter

class MedicineCapacityUnitOtherEditDialog : DialogFragment() {

  /**
   * Current text of the field: seeded from the OTHER_EDIT_KEY argument when the dialog is built,
   * then replaced on every text change.
   */
  var otherValue = ""
  /**
   * Set in onAttach, which runs before onCreateDialog, so the OK handler can use it without a null
   * check.
   */
  lateinit var listener: OnMedicineCapacityUnitOtherEditListener

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Fails fast: a missing activity throws from !!, and a host that does not implement the
    // interface gets a ClassCastException naming it.
    listener = (activity!! as? OnMedicineCapacityUnitOtherEditListener
        ?: throw ClassCastException("this is not ${OnMedicineCapacityUnitOtherEditListener::class.java.simpleName}."))
  }

  /**
   * ダイアログ生成
   * @return Dialog
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    otherValue = arguments.getStringOrEmpty("OTHER_EDIT_KEY")
    val dialog = Dialog(requireActivity())
    // Window features have to be requested before the setContentView call below, or Android
    // throws.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

    val binding = DataBindingUtil.inflate<DialogMedicineCapacityUnitOtherEditBinding>(
        LayoutInflater.from(activity), R.layout.dialog_medicine_capacity_unit_other_edit, null,
        false, null)
    dialog.setContentView(binding.root)
    dialog.window?.let { WindowUtils.configureWindow(0, it) }

    // The unit shown at first comes from the starting value, so it matches the text before any
    // typing.
    binding.setUnitValue(CapacityUnitConverter.convert(otherValue))
    binding.setOtherValue(otherValue)

    // 入力フィルター設定
    val filters = arrayOf<InputFilter>(TextInputFilter())
    // Assigning the array replaces any filters the layout put on the field, leaving only
    // TextInputFilter.
    binding.otherEditText.filters = filters

    // EditText入力時に単位を変更する
    binding.otherEditText.addTextChangedListener(object : CapacityTextWatcher() {
      override fun onTextChanged(s: CharSequence?) {
        val inputValue = s?.toString() ?: ""
        // Kept in step so that otherValue follows what is on screen, not only the starting
        // argument.
        otherValue = inputValue
        val capacityUnitViewModel = CapacityUnitConverter.convert(inputValue)
        binding.setUnitValue(capacityUnitViewModel)
      }
    })

    val closeClickListener = CapacityUnitOtherEditClickListener(this, binding)
    binding.closeButton.setOnClickListener(closeClickListener)

    // 決定ボタン
    binding.okButton.setOnSingleClickListener {
      // キーボードを閉じる
      val context = requireContext()
      val view: View? = binding.otherEditText
      if (view != null) {
        // The keyboard is hidden before the range check, so it goes away whether or not the value
        // is accepted.
        val im = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(view.windowToken, 0)
      }

      val editCapacity = binding.otherEditText.text.toString().trim()
      // The number is worked out from the trimmed text, so leading or trailing spaces do not
      // change it.
      val inputCapacity = CapacityUnitConverter.convert(editCapacity)
      // 1から12の範囲のみ有効
      if (inputCapacity in 1..12) {
        // On success the host receives the trimmed text, not the converted number; e.g. a convert
        // result of 5 passes, the text is sent, then the dialog closes.
        listener.onCapacityConfirmed(this, binding.otherEditText.text.toString().trim())
        dismiss()
      } else {
        // Out of range, e.g. a convert result of 0 or 13, the host gets that number and the dialog
        // stays open for another try.
        listener.onCapacityOutOfRange(this, inputCapacity)
      }
    }

    // Cancel 可
    this.isCancelable = true

    return dialog
  }

  /**
   * アタッチリスナー
   */
  interface OnMedicineCapacityUnitOtherEditListener {
    /**
     * 設定完了を通知
     */
    fun onCapacityConfirmed(dialog: MedicineCapacityUnitOtherEditDialog, value: String)

    /**
     * 範囲外の値が入力されたことを通知
     */
    fun onCapacityOutOfRange(dialog: MedicineCapacityUnitOtherEditDialog, value: Int)
  }

  companion object {
    const val NO_VALUE = 0
  }
}

/** A TextWatcher that reports only the new text. */
abstract class CapacityTextWatcher : TextWatcher {
    abstract fun onTextChanged(s: CharSequence?)
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * The framework's four-argument callback is forwarded to the one-argument form, dropping the
     * position counts; the before and after hooks do nothing.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onTextChanged(s)
    override fun afterTextChanged(s: Editable?) {}
}

/** Close: hides the keyboard and closes the dialog. */
private class CapacityUnitOtherEditClickListener(private val dialog: MedicineCapacityUnitOtherEditDialog, private val binding: DialogMedicineCapacityUnitOtherEditBinding) : View.OnClickListener {
    /**
     * Unlike OK, closing this way does not call the host listener, so the typed value is not
     * reported.
     */
    override fun onClick(v: View) {
        val im = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(binding.otherEditText.windowToken, 0)
        dialog.dismiss()
    }
}
