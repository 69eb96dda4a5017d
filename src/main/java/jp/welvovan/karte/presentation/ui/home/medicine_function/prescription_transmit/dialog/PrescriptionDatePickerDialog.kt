/*
 * Presents a dialog for choosing a prescription date and time from three number pickers and hands
 * the chosen LocalDateTime back to the hosting activity. Launcher.show packs today's date, the
 * preselected date-time and optional facility business days into the arguments, and the lazy
 * properties read them back on first use. onCreateDialog builds the selectable days as offsets
 * from todayDate, kept in step with their labels, then maps the picker positions back to a
 * LocalDateTime when OK is tapped. Without business-day data the dialog uses a fixed
 * Sunday-excluding list and the hours 9 to 18. With that data it leaves out facility holidays and
 * offers all 24 hours.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import databinding.DialogPrescriptionDatePickerBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.models.medical_institution.CloseType
import jp.welvovan.karte.models.medical_institution.FacilityBusinessDaysModel
import jp.welvovan.karte.models.medical_institution.WeekdayCodeType
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import util.WindowUtils
import util.DayOfWeekFormatter
import util.Logger

class PrescriptionDatePickerDialog : DialogFragment() {

    companion object {
        val DATE_TIME_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-[]M-[]d []H:mm")
    }

    /**
     * Stores the values under the same keys the lazy properties read. A null facilityBusinessDays
     * is stored as is and selects the fixed schedule.
     */
    object Launcher {
        fun show(
            supportFragmentManager: FragmentManager,
            todayDate: LocalDateTime,
            selectDatetime: LocalDateTime,
            facilityBusinessDays: FacilityBusinessDaysModel?,
        ) {
            val dialog = PrescriptionDatePickerDialog()
            val bundle = Bundle().apply {
                putSerializable("TODAY_DATE_KEY", todayDate)
                putSerializable("SELECT_DATETIME_KEY", selectDatetime)
                putSerializable("FACILITY_BUSINESS_DAYS_KEY", facilityBusinessDays)
            }
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "PrescriptionDatePickerDialog")
        }
    }

    lateinit var listener: OnPrescriptionDatePickerListener

    /**
     * Read lazily from the arguments on first access. require throws IllegalArgumentException when
     * the key is absent, so building the dialog without these arguments fails inside
     * onCreateDialog.
     */
    private val todayDate : LocalDateTime by lazy {
        val arguments = arguments!!
        require(arguments.containsKey("TODAY_DATE_KEY")) { "TODAY_DATE_KEY must not null" }
        arguments.getSerializable("TODAY_DATE_KEY") as LocalDateTime
    }

    private val selectDatetime : LocalDateTime by lazy {
        val arguments = arguments!!
        require(arguments.containsKey("SELECT_DATETIME_KEY")) { "SELECT_DATETIME_KEY must not null" }
        arguments.getSerializable("SELECT_DATETIME_KEY") as LocalDateTime
    }

    /**
     * Null when no business-day data was passed. This null check chooses the day list, the hour
     * labels and the hour offset throughout onCreateDialog.
     */
    private val facilityBusinessDaysModel : FacilityBusinessDaysModel? by lazy {
        arguments?.getSerializable("FACILITY_BUSINESS_DAYS_KEY") as FacilityBusinessDaysModel?
    }

    /**
     * Picker position of the listed day whose month and day match selectDatetime. It stays -1 when
     * no listed day matches.
     */
    private var selectedIndex: Int = -1

    /**
     * Holds the day offset from todayDate of each listed day, in the same order as the picker labels.
     */
    private var dates: MutableList<Int> = mutableListOf()

    /**
     * Throws ClassCastException unless the host activity implements the listener, so listener is
     * set before onCreateDialog wires the OK button.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity!!.let {
            if (it is OnPrescriptionDatePickerListener) {
                listener = it
            } else {
                val errorMessage =
                    "this is not ${OnPrescriptionDatePickerListener::class.java.simpleName}."
                throw ClassCastException(errorMessage)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be requested before content is added.
        val dialog = Dialog(requireActivity()).apply {
            window?.run {
                requestFeature(Window.FEATURE_NO_TITLE)
                setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                )
            }
        }

        val inflater = LayoutInflater.from(activity)
        val binding =
            DataBindingUtil.inflate<DialogPrescriptionDatePickerBinding>(
                inflater,
                R.layout.dialog_prescription_date_picker,
                null, false
            )
        dialog.setContentView(binding.root)

        dialog.window?.run {
            WindowUtils.configureWindow(0, this)
        }

        val confirm = getString(R.string.prescription_date_select_confirm)
        binding.title.text = confirm


        // Both branches append to dates and to the labels in step and then cut both to 30 entries,
        // so picker position n always maps to dates[n].
        val displayedValues: Array<String> = if (facilityBusinessDaysModel == null) {
            val calendars = mutableListOf<String>()
            var index = 0
            // Checks 41 days starting from today. Any 41 consecutive days hold 5 or 6 Sundays,
            // which leaves 35 or 36 days before the cap of 30.
            for (i in 0 until 41) {
                val addDate = todayDate.plusDays(i.toLong())
                if (addDate.dayOfWeek.value != WeekdayCodeType.SUNDAY.code) {
                    // 既往が選択されている場合は最初の項目を選択する -> 上記で日曜日を除いている為、これでOK
                    if (
                        addDate.monthValue == selectDatetime.monthValue &&
                        addDate.dayOfMonth == selectDatetime.dayOfMonth
                    ) {
                        // Only month and day are compared. The window is shorter than a year, so
                        // no month-day pair repeats and at most one position matches.
                        selectedIndex = index
                    }
                    dates.add(i)
                    calendars.add(getString(
                        R.string.prescription_reservation_select_date_day_of_week,
                        addDate.monthValue,
                        addDate.dayOfMonth,
                        DayOfWeekFormatter.formatOf(requireContext(), addDate.dayOfWeek)
                    ))
                    index += 1
                }
            }
            // dates is reassigned to its first 30 offsets, which keeps its length equal to the 30
            // labels taken on the next line.
            dates = dates.take(30).toMutableList()
            calendars.take(30).toTypedArray()
        } else {
            val calendars = mutableListOf<String>()
            var index = 0
            // Checks 101 days, skips weekly holidays and listed closures, and keeps at most the
            // first 30 open days.
            for (i in 0..100) {
                val addDate = todayDate.plusDays(i.toLong())
                if (!facilityBusinessDaysModel?.getHolidayWeekCodeList().orEmpty().contains(addDate.dayOfWeek.value)) {
                    // 休診日が設定されている場合は除外
                    val closeDates = facilityBusinessDaysModel?.closeDates.orEmpty().filter { CloseType.of(it.closeType) == CloseType.HOLIDAY }
                    var flag = false
                    for (element in closeDates) {
                        val closeDateSplit = element.closeDate.split("-")
                        // Both sides are built as year-month-day without zero padding, so a stored
                        // "03" compares equal to the 3 taken from addDate. A closeDate without
                        // three dash-separated numbers throws here.
                        val closeDateStr = "${closeDateSplit[0].toInt()}-${closeDateSplit[1].toInt()}-${closeDateSplit[2].toInt()}"
                        val addDateStr = "${addDate.year}-${addDate.monthValue}-${addDate.dayOfMonth}"
                        Logger.log("### closeDateStr:[$closeDateStr] addDateStr:[$addDateStr] ###")
                        if (closeDateStr == addDateStr) {
                            flag = true
                            break
                        }
                    }
                    if (!flag) {
                        val closedDates = facilityBusinessDaysModel?.closeDates.orEmpty().filter { CloseType.of(it.closeType) == CloseType.HOLIDAY_PERIOD }
                        for (element in closedDates) {
                            val startSplit = element.closeStartDate.split("-")
                            val endSplit = element.closeEndDate.split("-")
                            val startDate = LocalDate.of(startSplit[0].toInt(), startSplit[1].toInt(), startSplit[2].toInt())
                            val endDate = LocalDate.of(endSplit[0].toInt(), endSplit[1].toInt(), endSplit[2].toInt())
                            val addLocalDate = LocalDate.of(addDate.year, addDate.monthValue, addDate.dayOfMonth)
                            Logger.log("### closeStartDate:[$startDate] closeEndDate:[$endDate] addDate:[$addLocalDate] ###")
                            // The closure period is inclusive at both ends. A day equal to the
                            // start, equal to the end, or strictly between them counts as closed.
                            if (startDate == addLocalDate ||
                                endDate == addLocalDate ||
                                (startDate.isBefore(addLocalDate) && endDate.isAfter(addLocalDate))) {
                                flag = true
                                break
                            }
                        }
                    }
                    if (!flag) {
                        // 既往が選択されている場合は最初の項目を選択する -> 上記で休診日を除いている為、これでOK
                        if (
                            addDate.monthValue == selectDatetime.monthValue &&
                            addDate.dayOfMonth == selectDatetime.dayOfMonth
                        ) {
                            selectedIndex = index
                        }
                        dates.add(i)
                        calendars.add(getString(
                            R.string.prescription_reservation_select_date_day_of_week,
                            addDate.monthValue,
                            addDate.dayOfMonth,
                            DayOfWeekFormatter.formatOf(requireContext(), addDate.dayOfWeek)
                        ))
                        index += 1
                    }
                }
            }
            dates = dates.take(30).toMutableList()
            calendars.take(30).toTypedArray()
        }

        binding.okButton.let {
            // When no day is selectable the pickers are hidden and OK only dismisses, so the
            // listener is not called.
            if (displayedValues.isNotEmpty()) {
                binding.datePicker.run {
                    minValue = 0
                    maxValue = displayedValues.size - 1
                    wrapSelectorWheel = false
                    this.displayedValues = displayedValues
                    value = selectedIndex
                }

                // Without business days the hour picker shows 9 to 18, so the index is the hour
                // minus 9. With them it shows 0 to 23 and the index equals the hour. For example,
                // a selected hour of 13 gives index 4 or 13.
                val displayedHoursValues: Array<String> = if (facilityBusinessDaysModel == null) {
                    arrayOf("9", "10", "11", "12", "13", "14", "15", "16", "17", "18")
                } else {
                    arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23")
                }
                binding.hourPicker.run {
                    minValue = 0
                    maxValue = if (facilityBusinessDaysModel == null) 9 else 23
                    // indexOf returns -1 when the selected hour is not among the labels, for
                    // example hour 8 in the 9 to 18 list.
                    value = displayedHoursValues.indexOf(selectDatetime.hour.toString())
                    this.displayedValues = displayedHoursValues
                }
                binding.minutePicker.run {
                    minValue = 0
                    maxValue = 5
                    // Minutes come in ten-minute steps, so the preselected minute rounds down: 37
                    // gives index 3, shown as "30".
                    value = selectDatetime.minute / 10
                    this.displayedValues = arrayOf("00", "10", "20", "30", "40", "50")
                }

                it.setOnClickListener {
                    // The day picker's position indexes dates to recover the day offset. For
                    // example, position 2 with offsets [0, 1, 3] gives todayDate plus 3 days,
                    // skipping the excluded day 2.
                    val date = todayDate.plusDays(dates[binding.datePicker.value].toLong())
                    // Undoes the label shift: in the fixed 9 to 18 list, index 4 becomes hour 13,
                    // while the 0 to 23 list needs no shift. Minutes are the picker index times
                    // ten.
                    val hour = if (facilityBusinessDaysModel == null) binding.hourPicker.value + 9 else binding.hourPicker.value
                    listener.onDateSelected(this, LocalDateTime.of(date.year, date.monthValue, date.dayOfMonth, hour, binding.minutePicker.value * 10))
                    dismiss()
                }
            } else {
                // 選択できる日付がない場合
                binding.pickerContainer.visibility = View.INVISIBLE
                it.setOnClickListener {
                    dismiss()
                }
            }
        }

        // A back press or an outside tap closes the dialog without calling the listener, which
        // only the OK button calls.
        isCancelable = true

        return dialog
    }

    interface OnPrescriptionDatePickerListener {

        /**
         * 日時が選択された
         *
         * @param dialog 呼び元のダイアログ
         * @param date 選択された日時
         */
        fun onDateSelected(dialog: PrescriptionDatePickerDialog, date: LocalDateTime)
    }
}
