/*
 * Lets the user pick a year, month and day on three NumberPickers and sends the choice to the host
 * activity. The starting date comes from the SELECT_DATE_KEY argument in yyyy-MM-dd form, or is
 * today when that argument is empty. Year and month listeners call dayRange, which uses
 * getDayPickerValue to fit the day wheel to the month's length and clamp the chosen day. OK reads
 * the three wheel values and passes them to OnMedicineDatePickerListener, which the host must
 * implement for onAttach to succeed.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog

import android.widget.NumberPicker
import android.view.View
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import bundle.getStringOrEmpty
import databinding.DialogDispensingDatePickerBinding
import util.WindowUtils
import jp.welvovan.karte.R
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import util.Logger

class MedicineDatePickerDialog : DialogFragment() {

  val selectDate: String by lazy { arguments.getStringOrEmpty("SELECT_DATE_KEY") }

  /**
   * Set in onCreateDialog from selectDate; being lateinit, reading it before then throws.
   */
  lateinit var selectLocalDate: LocalDate

  var listener: OnMedicineDatePickerListener? = null

  /**
   * LocalDate.parse with this pattern throws for a non-empty argument in any other form, e.g. with
   * slashes instead of hyphens.
   */
  private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")

  /**
   * アタッチ
   * @param context Context
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    listener = activity!! as? OnMedicineDatePickerListener ?: throw ClassCastException(
        "this is not ${OnMedicineDatePickerListener::class.java.simpleName}.")
  }

  /**
   * ダイアログ生成
   * @param savedInstanceState Bundle?
   * @return Dialog
   */
  @SuppressLint("SimpleDateFormat")
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // 日付選択ダイアログ生成
    val dialog = Dialog(requireActivity())
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

    val view = DataBindingUtil.inflate<DialogDispensingDatePickerBinding>(LayoutInflater.from(activity),
        R.layout.dialog_dispensing_date_picker, null, false, null)
    dialog.setContentView(view.root)
    dialog.window?.let { WindowUtils.configureWindow(0, it) }

    // An empty argument means no date was given, so the wheels start on today.
    selectLocalDate = when (selectDate.isEmpty()) {
      true -> LocalDate.now()
      false -> LocalDate.parse(selectDate, dateFormat)
    }

    // y 年
    view.yearPicker.run {
      // A NumberPicker shows displayedValues[value - minValue], so the labels start at 2020 to
      // match; because the wheel does not wrap, a start year outside 2020 to 2100 is clamped to
      // the nearer end when assigned.
      minValue = 2020
      maxValue = 2100
      wrapSelectorWheel = false
      displayedValues = (2020..2100).map { it.toString() }.toTypedArray()
      value = selectLocalDate.year
    }

    // m 月
    view.monthPicker.run {
      minValue = 1
      maxValue = 12
      wrapSelectorWheel = false
      displayedValues = (1..12).map { it.toString() }.toTypedArray()
      value = selectLocalDate.monthValue
    }

    // 月に応じて存在する日を表示
    view.dayPicker.run {
      minValue = 1
      wrapSelectorWheel = false
      // All 31 labels are set before maxValue, so whatever maximum from 28 to 31 follows, every
      // day has a label.
      displayedValues = (1..31).map { it.toString() }.toTypedArray()

      // E.g. a February in a leap year gives 29, so day 29 is the last choice.
      val lengthOfMonth = LocalDate.of(selectLocalDate.year, selectLocalDate.monthValue, 1)
          .lengthOfMonth()
      maxValue = lengthOfMonth
      value = selectLocalDate.dayOfMonth
    }

    view.executePendingBindings()

    // OK
    val listener = MedicineDatePickerOkClickListener(this, view)
    view.okButton.setOnClickListener(listener)

    this.isCancelable = true

    // Only year and month get listeners, since only they change how many days exist.
    view.yearPicker.setOnValueChangedListener(
        MedicineDatePickerYearChangeListener(this, view))
    view.monthPicker.setOnValueChangedListener(
        MedicineDatePickerMonthChangeListener(this, view))

    return dialog
  }

  /**
   * Clamps a day to the length of the given month: for month 4 with day 31 the length is 30, so 30
   * comes back; passing 31 as the day simply yields the month's length.
   */
  fun getDayPickerValue(year: Int, month: Int, day: Int): Int {
    val lengthOfMonth = LocalDate.of(year, month, 1).lengthOfMonth()

    Logger.debug(
        "### getDayPickerValue year:[$year] month:[$month] day:[$day] lengthOfMonth:[$lengthOfMonth] ###")

    return if (lengthOfMonth < day) {
      lengthOfMonth
    } else {
      day
    }
  }

  /**
   * アタッチリスナー
   */
  interface OnMedicineDatePickerListener {
    fun onDateSelected(
        dialog: MedicineDatePickerDialog,
        year: Int,
        month: Int,
        day: Int
    )
  }

  companion object {

    const val NO_VALUE = 0
  }
}

/** OK: tells the host the date picked, then closes the dialog. */
private class MedicineDatePickerOkClickListener(private val dialog: MedicineDatePickerDialog, private val binding: DialogDispensingDatePickerBinding) : View.OnClickListener {
    override fun onClick(v: View) {
        // Values are read straight from the wheels: the month is 1-based and the day is already
        // clamped by dayRange.
        dialog.listener?.onDateSelected(dialog, binding.yearPicker.value, binding.monthPicker.value, binding.dayPicker.value)
        dialog.dismiss()
    }
}

/** A new year: the days (and months) follow it. */
private class MedicineDatePickerYearChangeListener(private val dialog: MedicineDatePickerDialog, private val binding: DialogDispensingDatePickerBinding) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) = dayRange(dialog, binding)
}

/** A new month: the days follow it. */
private class MedicineDatePickerMonthChangeListener(private val dialog: MedicineDatePickerDialog, private val binding: DialogDispensingDatePickerBinding) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) = dayRange(dialog, binding)
}

private fun dayRange(dialog: MedicineDatePickerDialog, binding: DialogDispensingDatePickerBinding) {
    
    // The clamped day is taken from the old selection before maxValue changes, e.g. moving from
    // day 31 of month 3 to month 4 gives 30.
    val day = dialog.getDayPickerValue(binding.yearPicker.value, binding.monthPicker.value, binding.dayPicker.value)
    // Passing 31 makes getDayPickerValue return the month's own length, which becomes the new
    // upper bound.
    binding.dayPicker.maxValue = dialog.getDayPickerValue(binding.yearPicker.value, binding.monthPicker.value, 31)
    binding.dayPicker.value = day
}
