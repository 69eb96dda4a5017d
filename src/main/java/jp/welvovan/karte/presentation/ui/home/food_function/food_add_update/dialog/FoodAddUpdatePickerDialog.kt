/*
 * Builds a dialog in which the user picks a day from a scrolling list and a time of day for a food
 * record. The arguments give the record date, the currently chosen date-time and whether the date
 * may change. onCreateDialog parses them, fills the day labels and the parallel years list, and
 * marks the entry matching the chosen date as selectedIndex. dayAt turns a picked entry back into
 * a LocalDate by pairing its year from years with the numbers in its label. The OK button hands
 * the bindings, this dialog and the labels to ConfirmClickListener.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import bundle.BundleUtils
import databinding.FoodAddUpdatePickerBinding
import datetime.DayOfWeekFormatter
import jp.welvovan.karte.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import util.WindowUtils

class FoodAddUpdatePickerDialog : DialogFragment() {

    companion object {

        const val DEFAULT_VALUE = 0
    }

    interface OnFoodAddUpdatePickerListener {

        fun onDateTimeSelected(dialog: FoodAddUpdatePickerDialog, date: String, time: String)
    }

    lateinit var listener: OnFoodAddUpdatePickerListener
    lateinit var selectLocalDateTime: LocalDateTime

    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val dateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    /**
     * A missing flag reads as false, which limits the list to the record date alone.
     */
    private val isDateTimeUpdateAvailable: Boolean by lazy {
        arguments!!.getBoolean("IS_DATETIME_UPDATE_AVAILABLE_KEY", false)
    }
    private val recordDate: String by lazy {
        BundleUtils.requireString(arguments, "RECORD_DATE_KEY")
    }
    private val selectDatetime: String by lazy {
        BundleUtils.requireString(arguments, "SELECT_DATETIME_KEY")
    }

    /**
     * Holds one year per day label, in the same order, because the labels carry the month and day
     * but not the year; dayAt relies on this alignment.
     */
    private val years = mutableListOf<Int>()
    private val minYear = 2017
    /**
     * Index of the first label equal to the chosen date. It stays -1 when no label matches,
     * including in the single-entry case, and is then passed to the picker unchanged.
     */
    private var selectedIndex: Int = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity!!.let {
            listener = when (it) {
                is OnFoodAddUpdatePickerListener -> it
                else -> throw ClassCastException(
                    "this is not ${OnFoodAddUpdatePickerListener::class.java.simpleName}."
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        // Window features must be requested before setContentView, so this runs ahead of inflating
        // the layout.
        dialog.window?.run {
            requestFeature(Window.FEATURE_NO_TITLE)
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
        }

        val binding = FoodAddUpdatePickerBinding.inflate(LayoutInflater.from(activity), null, false).also {
            dialog.setContentView(it.root)

            dialog.window?.run {
                WindowUtils.applyFlags(0, this)
            }

            it.title.text = getString(R.string.picker_title)
            // Parsed before the list is built because populateDays reads it. The string must match
            // yyyy-MM-dd HH:mm or parsing throws.
            selectLocalDateTime = LocalDateTime.parse(selectDatetime, dateTimeFormat)

            val items: MutableList<String> = mutableListOf()
            val recordLocalDate = LocalDate.parse(recordDate, dateFormat)

            // Each year's months are filled in order. On reaching the record date's year and
            // month, only days up to the record day are added and that year's months end. Example:
            // a record date of 2017-11-05 gives 31 October entries, then November 1 to 5, for 36
            // entries in 2017.
            if (isDateTimeUpdateAvailable) {
                val thisYear = LocalDate.now().year
                val range = minYear..thisYear
                for (year in range) {
                    when (year) {
                        range.first -> {
                            // The first year only offers October to December
                            for (month in 10..12) {
                                if (year == recordLocalDate.year && month == recordLocalDate.monthValue) {
                                    populateDays(
                                        items,
                                        year,
                                        month,
                                        recordLocalDate.dayOfMonth
                                    )
                                    break
                                }
                                populateDays(items, year, month)
                            }
                        }
                        else -> {
                            for (month in 1..12) {
                                if (year == recordLocalDate.year && month == recordLocalDate.monthValue) {
                                    populateDays(
                                        items,
                                        year,
                                        month,
                                        recordLocalDate.dayOfMonth
                                    )
                                    break
                                }
                                populateDays(items, year, month)
                            }
                        }
                    }
                    if (year == thisYear) {
                        break
                    }
                }
            } else {
                // The single entry is the record date, and its year is added too, so years and
                // items stay aligned at index 0.
                years.add(recordLocalDate.year)
                val f = recordLocalDate.run {
                    listOf(monthValue, dayOfMonth, DayOfWeekFormatter.format(requireContext(), dayOfWeek))
                }
                items.add(getString(R.string.food_recorded_time, *f.toTypedArray()))
            }

            val array = items.toTypedArray()
            // Indices 0 to size-1 map one-to-one onto the labels and onto years. Wrapping is off,
            // so the wheel stops at the first and last days instead of jumping between them.
            it.datePicker.run {
                minValue = 0
                maxValue = array.size - 1
                wrapSelectorWheel = false
                displayedValues = array
                value = selectedIndex
            }
            it.timePicker.run {
                setIs24HourView(true)
                hour = selectLocalDateTime.hour
                minute = selectLocalDateTime.minute
            }

            it.okButton.setOnClickListener(ConfirmClickListener(it, this@FoodAddUpdatePickerDialog, array))
        }

        this.isCancelable = true

        return dialog
    }

    /** The day the entry [index] of the day picker shows as [label] (its year is kept in [years]). */
    internal fun dayAt(index: Int, label: String): LocalDate {
        // Takes the first two digit runs in the label as month and day. The label must therefore
        // put the month before the day and hold at least two numbers, or the destructuring throws,
        // and index must lie within years.
        val (month, day) = Regex("\\d+").findAll(label).map { it.value.toInt() }.toList()
        return LocalDate.of(years[index], month, day)
    }

    /**
     * Appends one label per day from 1 to limit, or to the month's length when limit is 0, and
     * records the year for each label in years. Example: year 2020, month 2 and limit 0 add 29
     * labels and 29 years.
     */
    private fun populateDays(
        destination: MutableList<String>,
        year: Int,
        month: Int,
        limit: Int = 0
    ) {
        LocalDate.of(year, month, 1).run {
            (1..(if (limit == 0) lengthOfMonth() else limit)).forEach { day ->
                years.add(year)

                LocalDate.of(year, month, day).run {
                    val f = listOf(monthValue, dayOfMonth, DayOfWeekFormatter.format(requireContext(), dayOfWeek))
                    destination.add(getString(R.string.food_recorded_time, *f.toTypedArray()))
                }

                // Only the first match counts, and its index is the label just appended.
                if (selectedIndex == -1 &&
                    // 選択された日付で開く場合の処理
                    (year == selectLocalDateTime.year &&
                        month == selectLocalDateTime.monthValue &&
                        day == selectLocalDateTime.dayOfMonth)
                ) {
                    selectedIndex = destination.size - 1
                }
            }
        }
    }
}
