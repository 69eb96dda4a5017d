/*
 * Shows twelve month buttons for one year and reports the tapped year and month to listener. The
 * displayed year starts from the "key_year" argument and moves with the previous and next buttons.
 * Each move calls updateYear, which disables months after the current month, disables next-year
 * once the current year is reached, and disables previous-year at lastYear. listener is assigned
 * by the caller after construction; while it is null, selections and cancels are not reported.
 * binding lives from onCreateDialog to onDestroyView, and updateYear and updateMonthButton rely on
 * it being set.
 */
package jp.welvovan.karte.ui.fragment.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.appcompat.R
import databinding.DialogMonthPickerBinding as MonthPickerDialogBinding
import java.util.Calendar
import java.util.Date
import util.Logger

class MonthPickerDialogFragment : DialogFragment() {

    //region Factory

    companion object Factory {
        /**
         * Sets only the year; "key_lastyear" is not set, so lastYear stays 0 and the previous-year
         * button stays enabled for every non-zero year.
         */
        @JvmStatic
        fun newInstance(year: Int): MonthPickerDialogFragment {
            val fragment = MonthPickerDialogFragment()
            val args = Bundle()
            args.putInt("key_year", year)
            args.putInt("key_month", 1)
            fragment.setArguments(args)
            return fragment
        }
    }

    //endregion

    //region variable

    var lastYear: Int = 0

    /**
     * Public so the host can assign it; every callback goes through a safe call.
     */
    var listener: MonthPickerDialogFragmentInterface? = null

    var binding: MonthPickerDialogBinding? = null

    //endregion

    //region onDestroyView

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    //endregion

    //region onCreateDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A var because the previous and next lambdas change it. The month lambdas capture the
        // same variable, so a tap reports the year shown at that moment, not the starting year.
        var year = arguments?.getInt("key_year", 2018) ?: 2018

        // The year at which the previous-year button is disabled.
        lastYear = arguments?.getInt("key_lastyear", 0) ?: 0

        binding = DataBindingUtil.inflate<MonthPickerDialogBinding>(requireActivity().layoutInflater, 2131493073, null, false, null)

        binding!!.textYear.text = String.format("%04d年", year)

        binding!!.buttonMonth1.setOnClickListener { onMonthClicked(it, year, 1) }
        binding!!.buttonMonth2.setOnClickListener { onMonthClicked(it, year, 2) }
        binding!!.buttonMonth3.setOnClickListener { onMonthClicked(it, year, 3) }
        binding!!.buttonMonth4.setOnClickListener { onMonthClicked(it, year, 4) }
        binding!!.buttonMonth5.setOnClickListener { onMonthClicked(it, year, 5) }
        binding!!.buttonMonth6.setOnClickListener { onMonthClicked(it, year, 6) }
        binding!!.buttonMonth7.setOnClickListener { onMonthClicked(it, year, 7) }
        binding!!.buttonMonth8.setOnClickListener { onMonthClicked(it, year, 8) }
        binding!!.buttonMonth9.setOnClickListener { onMonthClicked(it, year, 9) }
        binding!!.buttonMonth10.setOnClickListener { onMonthClicked(it, year, 10) }
        binding!!.buttonMonth11.setOnClickListener { onMonthClicked(it, year, 11) }
        binding!!.buttonMonth12.setOnClickListener { onMonthClicked(it, year, 12) }
        // Calls onCancelled before dismissing; the negative button added below closes the dialog
        // without calling it.
        binding!!.buttonCancel.setOnClickListener {
            listener?.onCancelled()
            dismiss()
        }

        // Applies the initial enabled and disabled states and must run after binding is assigned.
        updateYear(year)

        binding!!.buttonPreviousYear.setOnClickListener {
            year--
            updateYear(year)
        }
        binding!!.buttonNextYear.setOnClickListener {
            year++
            updateYear(year)
        }

        val alertBuilder = AlertDialog.Builder(requireActivity())

        alertBuilder.setView(
            binding!!.root
        )

        // With a null listener, AlertDialog still dismisses the dialog on tap.
        alertBuilder.setNegativeButton(2131820651, null)

        return alertBuilder.create()
    }

    //endregion

    //region updateYear

    fun updateYear(year: Int) {
        binding!!.textYear.text = String.format("%04d年", year)

        // Reads the current date on every call, so the limits follow the device clock.
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date()
        val currentYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based; adding 1 matches the 1..12 numbering the buttons use.
        val currentMonth = calendar.get(Calendar.MONTH) + 1

        updateMonthButton(binding!!.buttonMonth1, year, 1, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth2, year, 2, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth3, year, 3, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth4, year, 4, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth5, year, 5, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth6, year, 6, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth7, year, 7, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth8, year, 8, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth9, year, 9, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth10, year, 10, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth11, year, 11, currentYear, currentMonth)
        updateMonthButton(binding!!.buttonMonth12, year, 12, currentYear, currentMonth)

        val color1: Int
        // Next-year is enabled only before the current year, so browsing never goes past it.
        val enable1 = (year < currentYear)
        binding!!.buttonNextYear.isEnabled = enable1
        if (enable1) {
            color1 = ContextCompat.getColor(requireContext(), 2131100060)
        } else {
            color1 = ContextCompat.getColor(requireContext(), 2131099902)
        }
        binding!!.buttonNextYear.setTextColor(color1)


        // Equality, not less-than: the previous-year button is disabled only exactly at lastYear.
        val enable2 = (year != lastYear)

        Logger.debug("### year:[$year] lastYear:[$lastYear] ###")

        binding!!.buttonPreviousYear.isEnabled = enable2
        val color2 : Int = if (enable2) {
            ContextCompat.getColor(requireContext(), 2131100060)
        } else {
            ContextCompat.getColor(requireContext(), 2131099902)
        }
        binding!!.buttonPreviousYear.setTextColor(color2)
    }

    //endregion

    //region updateMonthButton

    fun updateMonthButton(button: Button?, year: Int, month: Int, currentYear: Int, currentMonth: Int) {
        val disabledColor = ContextCompat.getColor(requireContext(), 2131099902)
        // If the current month is 5 of year Y, then in Y months 1–5 are enabled and 6–12 are
        // disabled. Every month of an earlier year is enabled.
        val isEnabled = year < currentYear || year == currentYear && month <= currentMonth
        button?.isEnabled = isEnabled
        if (isEnabled) {
            // Clears the gray filter left from an earlier year, because the same buttons are
            // restyled each time the year changes.
            button?.background?.colorFilter = null
            button?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text_default_material_light))
        } else {
            button?.background?.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
            button?.setTextColor(disabledColor)
        }
    }

    //endregion

    //region onMonthClicked

    fun onMonthClicked(view: View, year: Int, month: Int) {
        // Disables the button first so a second tap before the dismiss takes effect is blocked.
        view.isEnabled = false
        listener?.onMonthSelected(year, month)
        dismiss()
    }

    //endregion

    //region MonthPickerDialogFragmentInterface

    interface MonthPickerDialogFragmentInterface {
        /**
         * month is 1..12, the same numbering used by the buttons.
         */
        fun onMonthSelected(year: Int, month: Int)
        fun onCancelled()
    }

    //endregion
}
