/*
 * Acts as a date picker for a dispensing date that cannot lie after today. The year wheel stops at
 * the current year, the month wheel at the current month when this year is shown, and the day
 * wheel at today's day when this month is shown. getDaysInMonth supplies the day limit,
 * getDayPickerValue clamps the chosen day to it, and dayRange re-applies the limits whenever the
 * year or month wheel moves. The start date comes from SELECT_DATE_KEY in yyyy-MM-dd form or is
 * today, and OK hands the wheel values to OnMedicineDatePickerListener, which the host activity
 * must implement.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog

import android.widget.NumberPicker
import android.view.View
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

class MedicineDispensingDatePickerDialog : DialogFragment() {

  val selectDate: String by lazy { arguments.getStringOrEmpty("SELECT_DATE_KEY") }

  lateinit var selectLocalDate: LocalDate

  var listener: OnMedicineDatePickerListener? = null

  private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")

  /**
   * アタッチ
   * @param context Context
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A missing activity throws from !!, and a host without the interface gets a
    // ClassCastException naming it.
    listener = activity!! as? OnMedicineDatePickerListener ?: throw ClassCastException(
        "this is not ${OnMedicineDatePickerListener::class.java.simpleName}.")
  }

  /**
   * ダイアログ生成
   * @param savedInstanceState Bundle?
   * @return Dialog
   */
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

    // An empty argument starts the wheels on today; any other text must parse with dateFormat or
    // this throws.
    selectLocalDate = when (selectDate.isEmpty()) {
      true -> LocalDate.now()
      false -> LocalDate.parse(selectDate, dateFormat)
    }

    // y 年
    view.yearPicker.run {
      // 今年の年を取得
      val year = LocalDate.now().getYear()

      minValue = 2020
      // A start year later than this one is clamped down to it when value is assigned below,
      // because the wheel does not wrap.
      maxValue = year
      wrapSelectorWheel = false
      // Only the first max - min + 1 labels are used; starting the list at 2020 keeps each label
      // equal to its value.
      displayedValues = (2020..2100).map { it.toString() }.toTypedArray()
      value = selectLocalDate.year
    }

    // m 月
    view.monthPicker.run {
      minValue = 1
      wrapSelectorWheel = false
      displayedValues = (1..12).map { it.toString() }.toTypedArray()

      // E.g. with today in month 6, a start date in this year allows months 1 to 6 and any earlier
      // year allows all 12; a start month past the limit is clamped down.
      val month = when (selectLocalDate.year == LocalDate.now().getYear()) {
        true -> LocalDate.now().monthValue
        false -> 12
      }
      maxValue = month
      value = selectLocalDate.monthValue
    }

    // 月に応じて存在する日を表示
    view.dayPicker.run {
      minValue = 1
      wrapSelectorWheel = false
      displayedValues = (1..31).map { it.toString() }.toTypedArray()

      // Uses getDaysInMonth, so for the current month the last day offered is today's.
      val lengthOfMonth = getDaysInMonth(selectLocalDate.year, selectLocalDate.monthValue)
      maxValue = lengthOfMonth
      value = selectLocalDate.dayOfMonth
    }

    view.executePendingBindings()

    // OK
    val listener = MedicineDispensingDatePickerOkClickListener(this, view)
    view.okButton.setOnClickListener(listener)

    this.isCancelable = true

    view.yearPicker.setOnValueChangedListener(
        MedicineDispensingYearChangeListener(this, view))
    view.monthPicker.setOnValueChangedListener(
        MedicineDispensingMonthChangeListener(this, view))

    return dialog
  }

  /**
   * E.g. for the current month with today the 15th, a day of 31 becomes 15; for a past month the
   * full length applies.
   */
  fun getDayPickerValue(year: Int, month: Int, day: Int): Int {
    val lengthOfMonth = getDaysInMonth(year, month)

    Logger.debug(
        "### getDayPickerValue year:[$year] month:[$month] day:[$day] lengthOfMonth:[$lengthOfMonth] ###")

    return if (lengthOfMonth < day) {
      lengthOfMonth
    } else {
      day
    }
  }

  /**
   * 日付が 今日 の際 今日までの日付のみを表示
   */
  fun getDaysInMonth(year: Int, month: Int): Int {

    // Read on each call, so the limit follows the clock whenever dayRange recomputes it.
    val today = LocalDate.now()

    //　年と月が今日と一緒であれば「〇」日までを表示
    if(year == today.getYear() && month == today.monthValue) {
      return today.getDayOfMonth()
    }else{
      // Any other month, past or future, gets its full calendar length, e.g. 29 for a February in
      // a leap year.
      val localDate = LocalDate.of(year, month, 1)
      return localDate.lengthOfMonth()
    }
  }


  /**
   * アタッチリスナー
   */
  interface OnMedicineDatePickerListener {
    fun onDateSelected(
        dialog: MedicineDispensingDatePickerDialog,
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
private class MedicineDispensingDatePickerOkClickListener(private val dialog: MedicineDispensingDatePickerDialog, private val binding: DialogDispensingDatePickerBinding) : View.OnClickListener {
    override fun onClick(v: View) {
        // Values are read straight from the wheels; dayRange has already kept month and day within
        // the limits.
        dialog.listener?.onDateSelected(dialog, binding.yearPicker.value, binding.monthPicker.value, binding.dayPicker.value)
        dialog.dismiss()
    }
}

/** A new year: the days (and months) follow it. */
private class MedicineDispensingYearChangeListener(private val dialog: MedicineDispensingDatePickerDialog, private val binding: DialogDispensingDatePickerBinding) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) = dayRange(dialog, binding)
}

/** A new month: the days follow it. */
private class MedicineDispensingMonthChangeListener(private val dialog: MedicineDispensingDatePickerDialog, private val binding: DialogDispensingDatePickerBinding) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) = dayRange(dialog, binding)
}

private fun dayRange(dialog: MedicineDispensingDatePickerDialog, binding: DialogDispensingDatePickerBinding) {
    // The month limit is reset first; lowering maxValue pulls a larger month down to it, so the
    // lines below read a clamped month. E.g. switching from last year with month 12 to this year
    // with today in month 6 leaves month 6.
    val thisYear = binding.yearPicker.value == org.threeten.bp.LocalDate.now().year; binding.monthPicker.maxValue = if (thisYear) org.threeten.bp.LocalDate.now().monthValue else 12
    // Clamped against today's day when the month is the current one; e.g. day 31 with today the
    // 15th gives 15.
    val day = dialog.getDayPickerValue(binding.yearPicker.value, binding.monthPicker.value, binding.dayPicker.value)
    // With 31 as the day, this returns the limit itself: today's day for the current month, else
    // the month's length.
    binding.dayPicker.maxValue = dialog.getDayPickerValue(binding.yearPicker.value, binding.monthPicker.value, 31)
    binding.dayPicker.value = day
}
