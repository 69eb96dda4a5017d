/*
 * Lets the user pick a date and a 24-hour time for one end of a sleep record, then passes the
 * result to the hosting activity. The arguments give whether the bedtime is being edited, whether
 * the record date may change, the record date and the currently selected date-time. onCreateDialog
 * parses these and builds a list of date labels, adding a matching yearList entry for each label.
 * It also finds the index of the selected date and hands the binding, this dialog and the labels
 * to ConfirmClickListener. onAttach must run first so that listener is set.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment

import bundle.BundleUtils
import databinding.DialogSleepAddUpdatePickerBinding as FoodAddUpdatePickerBinding
import jp.welvovan.karte.R
import weekday.DayOfWeekFormatter
import util.WindowUtils

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class SleepAddUpdatePickerDialog : DialogFragment() {

    /**
     * Implemented by the host activity; isBedtime tells the receiver which end of the sleep record
     * dateTime belongs to.
     */
    interface OnSleepAddUpdatePickerListener {
        fun onDateTimePicked(
            dialog: SleepAddUpdatePickerDialog,
            isBedtime: Boolean,
            dateTime: String
        )
    }

    /**
     * Assigned in onAttach from the host activity, so it is null before the dialog attaches.
     */
    var listener: OnSleepAddUpdatePickerListener? = null

    private val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    private val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /**
     * Assigned in onCreateDialog by parsing selectDatetime; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectLocalDateTime: LocalDateTime

    /**
     * The lazy properties read arguments on first access, so arguments must be set by then or the
     * !! throws.
     */
    val isBedtime by lazy { arguments!!.getBoolean(IS_BEDTIME_KEY, false) }

    private val isRecordDatePossible by lazy { arguments!!.getBoolean(IS_RECORD_DATE_UPDATE_POSSIBLE_KEY, false) }

    /**
     * Must use yyyy-MM-dd, matching dateFormatter, or the parse in onCreateDialog throws.
     */
    private val recordDate by lazy { BundleUtils.getString(arguments, RECORD_DATE_KEY) }

    /**
     * Must use yyyy-MM-dd HH:mm:ss, matching dateTimeFormatter, or the parse in onCreateDialog
     * throws.
     */
    private val selectDatetime by lazy { BundleUtils.getString(arguments, SELECT_DATETIME_KEY) }

    /**
     * Holds one year per date label, in the same order, because the labels show only month, day
     * and weekday; picker value i maps to yearList[i].
     */
    val yearList: ArrayList<Int> = arrayListOf()

    /**
     * Stays at INVALID_POSITION until a generated day equals the selected date; the first match
     * wins.
     */
    private var selectedIndex = INVALID_POSITION

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host activity does not implement the listener, so
        // only such a host can show this dialog.
        activity!!.let {
            if (it !is OnSleepAddUpdatePickerListener) {
                throw ClassCastException(
                    "this is not ${OnSleepAddUpdatePickerListener::class.java.simpleName}."
                )
            } else {
                listener = it
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        val binding: FoodAddUpdatePickerBinding = DataBindingUtil.inflate(
            LayoutInflater.from(activity),
            R.layout.dialog_sleep_add_update_picker,
            null,
            false
        )
        dialog.setContentView(binding.root)
        dialog.window?.let {
            WindowUtils.configureWindow(0, it)
        }

        // タイトル
        val title = getString(R.string.sleep_function_add_update_picker_title)
        binding.titleText.text = title

        // Parsed before the lists are built because every generated day is compared against it.
        selectLocalDateTime = LocalDateTime.parse(selectDatetime, dateTimeFormatter)

        val daysOfMonthList = arrayListOf<String>()

        // ２年以上前の睡眠記録は編集許可しない
        val date = LocalDate.parse(recordDate, dateFormatter)

        if (isRecordDatePossible) {

            // With a record date of 2023-03-05 this covers every day from 2021-01-01 through
            // 2023-03-05 in order; the start year never drops below 1970.
            val startYear = maxOf(date.year - 2, 1970)
            val endYear = date.year
            for (y in startYear..endYear) {
                for (m in 1..12) {
                    // In the record date's own month only days up to the record day are added, and
                    // break ends the month loop; that year is the last in the range, so generation
                    // stops at the record date.
                    if (y == date.year && m == date.monthValue) {
                        addDaysOfMonth(
                            daysOfMonthList,
                            y,
                            m,
                            date.dayOfMonth
                        )
                        break
                    } else {
                        addDaysOfMonth(
                            daysOfMonthList,
                            y,
                            m,
                            0
                        )
                    }
                }
            }
        } else {
            // When the record date may not change, only one or two days are offered: bedtime gets
            // the previous day first, and the record date always comes last.
            if (isBedtime) {
                // 睡眠開始は records/sleepの日付 と一日前の日付を選択できる
                yearList.add(date.minusDays(1L).year)
                daysOfMonthList.add(
                    getString(
                        R.string.home_record_calendar_date_with_weekday,
                        date.minusDays(1L).monthValue,
                        date.minusDays(1L).dayOfMonth,
                        DayOfWeekFormatter.format(requireContext(), date.minusDays(1L).dayOfWeek)
                    )
                )
                // Matches only when the selected date is the day before the record date, giving
                // index 0.
                if (selectedIndex == INVALID_POSITION) {
                    if ((date.minusDays(1L).year == selectLocalDateTime.year) && (date.minusDays(
                            1L
                        ).monthValue == selectLocalDateTime.monthValue) && (date.minusDays(1L).dayOfMonth == selectLocalDateTime.dayOfMonth)
                    ) {
                        // 選択中の日付を初期表示位置にする
                        selectedIndex = daysOfMonthList.size - 1
                    }
                }
            }

            yearList.add(date.year)
            daysOfMonthList.add(
                getString(
                    R.string.home_record_calendar_date_with_weekday,
                    date.monthValue,
                    date.dayOfMonth,
                    DayOfWeekFormatter.format(requireContext(), date.dayOfWeek)
                )
            )
            if (selectedIndex == INVALID_POSITION) {
                if ((date.year == selectLocalDateTime.year) && (date.monthValue == selectLocalDateTime.monthValue) && (date.dayOfMonth == selectLocalDateTime.dayOfMonth)) {
                    // 選択中の日付を初期表示位置にする
                    selectedIndex = daysOfMonthList.size - 1
                }
            }
        }

        val daysOfMonth = daysOfMonthList.toTypedArray()

        // Picker
        // 日付
        val datePicker = binding.datePicker
        datePicker.minValue = DEFAULT_INDEX
        // One picker value per label; with wrapSelectorWheel off, scrolling past the last date
        // does not jump back to the first.
        datePicker.maxValue = daysOfMonth.size - 1
        datePicker.wrapSelectorWheel = false
        datePicker.displayedValues = daysOfMonth
        datePicker.value = selectedIndex

        // 時刻
        val timePicker = binding.timePicker
        timePicker.setIs24HourView(true)
        // The time picker starts at the selected hour and minute; the seconds of selectDatetime
        // are not shown.
        timePicker.hour = selectLocalDateTime.hour
        timePicker.minute = selectLocalDateTime.minute

        // 編集ボタン
        val confirm = binding.confirmButton
        val confirmClickListener: View.OnClickListener = ConfirmClickListener(
            binding,
            this,
            daysOfMonth
        )
        confirm.setOnClickListener(confirmClickListener)

        // Lets the user dismiss the dialog, for example with back, without going through the
        // confirm button.
        isCancelable = true
        return dialog
    }

    /**
     * A store_dayOfMonth of 0 means the whole month: (2024, 2, 0) adds 29 labels and 29 yearList
     * entries of 2024, while (2024, 2, 10) adds 10.
     */
    private fun addDaysOfMonth(daysOfMonthList: ArrayList<String>, year: Int, month: Int, store_dayOfMonth: Int) {
        val days = if (store_dayOfMonth == 0) {
            LocalDate.of(year, month, 1).lengthOfMonth()
        } else {
            store_dayOfMonth
        }
        for (d in 1..days) {
            yearList.add(year)
            val dayOfMonth = LocalDate.of(year, month, d)
            daysOfMonthList.add(
                getString(
                    R.string.home_record_calendar_date_with_weekday,
                    dayOfMonth.monthValue,
                    dayOfMonth.dayOfMonth,
                    DayOfWeekFormatter.format(requireContext(), dayOfMonth.dayOfWeek)
                )
            )
            if (selectedIndex == INVALID_POSITION) {
                if ((year == selectLocalDateTime.year) && (month == selectLocalDateTime.monthValue) && (d == selectLocalDateTime.dayOfMonth)) {
                    // 選択中の日付を初期表示位置にする
                    selectedIndex = daysOfMonthList.size - 1
                }
            }
        }
    }

    companion object {
        /**
         * Argument keys read by the lazy properties; the boolean keys default to false when
         * absent.
         */
        const val IS_BEDTIME_KEY = "IS_BEDTIME_KEY"
        const val IS_RECORD_DATE_UPDATE_POSSIBLE_KEY = "IS_RECORD_DATE_UPDATE_POSSIBLE_KEY"
        const val RECORD_DATE_KEY = "RECORD_DATE_KEY"
        const val SELECT_DATETIME_KEY = "SELECT_DATETIME_KEY"
        private const val INVALID_POSITION = -1
        private const val DEFAULT_INDEX = 0
    }
}
