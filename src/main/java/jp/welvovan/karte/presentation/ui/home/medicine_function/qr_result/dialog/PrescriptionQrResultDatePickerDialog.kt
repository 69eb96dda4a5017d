/*
 * A dialog for picking a date with three number pickers for year, month and day. When the dialog
 * attaches, the host activity must implement the listener interface. onCreateDialog starts the
 * pickers at today's date. Changing the year or month runs dayRange, which uses clampDayOfMonth to
 * fit the day picker's range to that month's length. The confirm button passes the three picked
 * values to the listener and closes the dialog.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.dialog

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
import jp.welvovan.karte.R
import util.Logger
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import util.WindowUtils
import databinding.DialogDispensingQrResultDatePickerBinding

/**
 * custom picker
 */
class PrescriptionQrResultDatePickerDialog : DialogFragment() {

    companion object {

        const val defaultValue = 0

    }

    init {
        DateTimeFormatter.ofPattern("yyyy-MM-dd")
    }

    @JvmField
    var listener: OnPrescriptionQrResultDatePickerListener? = null

    interface OnPrescriptionQrResultDatePickerListener {
        fun onDateSet(dialog: PrescriptionQrResultDatePickerDialog, year: Int, month: Int, day: Int)
    }

    /**
     * Caps day at the month's real length: year 2023, month 2, day 31 gives lengthOfMonth 28, so
     * 28 is returned, while for 2024 it is 29. A day already within range comes back unchanged.
     * LocalDate.of throws if the month is outside 1..12.
     */
    fun clampDayOfMonth(year: Int, month: Int, day: Int): Int {
        val lengthOfMonth = LocalDate.of(year, month, 1).lengthOfMonth()
        Logger.debug("### getDayPickerValue year:[${year}] month:[${month}] day:[${day}] lengthOfMonth:[${lengthOfMonth}] ###")
        return if (lengthOfMonth < day) lengthOfMonth else day
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is taken from the host activity only, not from a parent fragment, so any
        // activity showing this dialog must implement the interface.
        activity!!.let { activity ->
            if (activity is OnPrescriptionQrResultDatePickerListener) {
                listener = activity
            } else {
                throw ClassCastException("this is not ${OnPrescriptionQrResultDatePickerListener::class.java.simpleName}.")
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        val binding = DataBindingUtil.inflate<DialogDispensingQrResultDatePickerBinding>(
            LayoutInflater.from(activity), R.layout.dialog_dispensing_qr_result_date_picker, null, false, null
        )
        dialog.setContentView(binding.root)
        dialog.window?.let {
            WindowUtils.configureWindow(defaultValue, it)
        }
        val yearPicker = binding.yearPicker
        // The range 2020..2100 gives 81 values, and the loop below builds exactly one label for
        // each.
        yearPicker.minValue = 2020
        yearPicker.maxValue = 2100
        yearPicker.wrapSelectorWheel = false
        val displayedValues = arrayListOf<String>()
        for (i in yearPicker.minValue until yearPicker.maxValue + 1) {
            displayedValues.add("${i}")
        }
        yearPicker.displayedValues = displayedValues.toTypedArray()
        // If this year is outside 2020..2100, NumberPicker clamps the value to the nearest bound
        // because wrapping is off.
        yearPicker.value = LocalDate.now().year

        val monthPicker = binding.monthPicker
        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        monthPicker.wrapSelectorWheel = false
        val monthDisplayedValues = arrayListOf<String>()
        for (i in monthPicker.minValue until monthPicker.maxValue + 1) {
            monthDisplayedValues.add("${i}")
        }
        monthPicker.displayedValues = monthDisplayedValues.toTypedArray()
        monthPicker.value = LocalDate.now().monthValue

        val dayPicker = binding.dayPicker
        dayPicker.minValue = 1
        dayPicker.wrapSelectorWheel = false
        val dayDisplayedValues = arrayListOf<String>()
        // Labels 1..31 cover the longest month. dayRange can later raise maxValue up to 31, and
        // there is still one label for every value.
        for (i in dayPicker.minValue until 32) {
            dayDisplayedValues.add("${i}")
        }
        dayPicker.displayedValues = dayDisplayedValues.toTypedArray()
        // For a day in April this is 30.
        val dayMax = LocalDate.of(LocalDate.now().year, LocalDate.now().monthValue, 1).lengthOfMonth()
        val dayVal = LocalDate.now().dayOfMonth
        // The max is set before the value, so today's day falls inside the range and is not
        // clamped.
        dayPicker.maxValue = dayMax
        dayPicker.value = dayVal

        binding.executePendingBindings()

        binding.confirmButton.setOnClickListener(
            ConfirmClickListener(this, binding)
        )

        // Back or an outside tap closes the dialog without calling onDateSet.
        isCancelable = true

        // Only year and month changes need a listener, since they alone change how many days the
        // month has.
        yearPicker.setOnValueChangedListener(
            YearChangeListener(this, binding)
        )

        monthPicker.setOnValueChangedListener(
            MonthChangeListener(this, binding)
        )

        return dialog
    }
}

/** OK: tells the host the date picked, then closes the dialog. */
private class ConfirmClickListener(private val dialog: PrescriptionQrResultDatePickerDialog, private val binding: DialogDispensingQrResultDatePickerBinding) : View.OnClickListener {
    override fun onClick(v: View) {
        // The month is passed 1-based (1..12) exactly as picked, with no zero-based shift.
        dialog.listener?.onDateSet(dialog, binding.yearPicker.value, binding.monthPicker.value, binding.dayPicker.value)
        dialog.dismiss()
    }
}

/** A new year: the days (and months) follow it. */
private class YearChangeListener(private val dialog: PrescriptionQrResultDatePickerDialog, private val binding: DialogDispensingQrResultDatePickerBinding) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) = dayRange(dialog, binding)
}

/** A new month: the days follow it. */
private class MonthChangeListener(private val dialog: PrescriptionQrResultDatePickerDialog, private val binding: DialogDispensingQrResultDatePickerBinding) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) = dayRange(dialog, binding)
}

/**
 * Called after every year or month change. It clamps the current day to the new month and then
 * shrinks or grows the day range. For example, a change from 31 January to February 2023 gives day
 * 28, maxValue 28 and value 28.
 */
private fun dayRange(dialog: PrescriptionQrResultDatePickerDialog, binding: DialogDispensingQrResultDatePickerBinding) {
    
    // The clamped day is worked out from the old day value before maxValue changes.
    val day = dialog.clampDayOfMonth(binding.yearPicker.value, binding.monthPicker.value, binding.dayPicker.value)
    // Passing 31 returns the month's length, because no month is longer than 31 days.
    binding.dayPicker.maxValue = dialog.clampDayOfMonth(binding.yearPicker.value, binding.monthPicker.value, 31)
    binding.dayPicker.value = day
}
