/*
 * Shows a dialog for entering a weight reading and its measurement time for a date passed in the
 * arguments, then hands the result to the parent fragment. onCreateDialog reads the arguments,
 * builds an AlertDialog titled with the date and weekday, and seeds the hour, minute, whole-number
 * and two decimal pickers from the optional time and weight. DialogShowListener attaches
 * ConfirmClickListener to the positive button once the dialog is shown. That listener reads the
 * pickers through the fragment's binding, so the binding must still be alive when the button is
 * tapped.
 */
package jp.welvovan.karte.ui.fragment.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogInputWeightBinding as InputWeightDialogBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Requires the "key_date" (yyyy-MM-dd) and "key_class" arguments; "key_time" and "key_weight" are
 * optional. The parent fragment must implement InputWeightDialogFragmentListener, or confirming
 * throws ClassCastException.
 */
class InputWeightDialogFragment : DialogFragment() {

    companion object {
        /**
         * A weight argument whose integer part equals this value is shown as DEFALUT_WEIGHT
         * instead.
         */
        private const val INITIAL_FLAG = -1

        private const val DEFALUT_WEIGHT = 76

        /**
         * MIN_WEIGHT..MAX_WEIGHT gives 181 whole-number entries before the "-" placeholder is
         * inserted.
         */
        private const val MIN_WEIGHT = 20

        private const val MAX_WEIGHT = 200

        private const val MAX_DECIMAL = 9
    }

    /**
     * Non-null only between onCreateDialog and onDestroyView; ConfirmClickListener reads it with
     * !!.
     */
    var binding: InputWeightDialogBinding? = null

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    //region onCreateDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing date or class argument aborts dialog creation with NullPointerException.
        val date = arguments?.getString("key_date") ?: throw NullPointerException("date null")
        val klass = arguments?.getString("key_class") ?: throw NullPointerException("klass null")
        binding = DataBindingUtil.inflate<InputWeightDialogBinding>(requireActivity().layoutInflater, 2131493059, null, false, null)

        val alertBuilder = AlertDialog.Builder(requireActivity())
        alertBuilder.setView(
            binding!!.root
        )

        var title = ""
        val f = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Throws ParseException if the date is not in yyyy-MM-dd form.
        val d = f.parse(date)
        val fmt = SimpleDateFormat("yyyy年M月d日", Locale.getDefault())
        title = fmt.format(d)
        val cal = Calendar.getInstance()
        cal.time = d
        var week = ""
        // Maps the Calendar weekday to a single character, which is appended in parentheses after
        // the formatted date.
        when (cal.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> week = "日"
            Calendar.MONDAY -> week = "月"
            Calendar.TUESDAY -> week = "火"
            Calendar.WEDNESDAY -> week = "水"
            Calendar.THURSDAY -> week = "木"
            Calendar.FRIDAY -> week = "金"
            Calendar.SATURDAY -> week = "土"
        }
        title = "$title($week)"

        alertBuilder.setTitle(title)
        alertBuilder.setNegativeButton("閉じる") { dialogInterface, _ -> dialogInterface.dismiss() }
        // The listener is null here and the real handler is attached in onShow, so a tap while "-"
        // is selected keeps the dialog open instead of AlertDialog's automatic dismiss.
        alertBuilder.setPositiveButton("登録", null)

        val dialog = alertBuilder.create()

        // getButton returns null until the dialog is shown, so the positive button can only be
        // wired from the show listener.
        dialog.setOnShowListener(DialogShowListener(dialog, date, klass, this))

        //region 測定時間
        binding!!.numberPickerForHour.maxValue = 23
        binding!!.numberPickerForHour.minValue = 0
        // Without wrapping, scrolling stops at 0 and 23 instead of rolling over.
        binding!!.numberPickerForHour.wrapSelectorWheel = false

        binding!!.numberPickerForMinute.maxValue = 59
        binding!!.numberPickerForMinute.minValue = 0
        binding!!.numberPickerForMinute.wrapSelectorWheel = false

        // Expected as "HH:mm"; an empty or absent value means the current time is used.
        val sampletime = arguments?.getString("key_time", "") ?: ""
        if (sampletime.isEmpty()) {

            val calendar = Calendar.getInstance()
            calendar.time = Date()
            binding!!.numberPickerForHour.value = calendar.get(Calendar.HOUR_OF_DAY)
            binding!!.numberPickerForMinute.value = calendar.get(Calendar.MINUTE)
            val format1 = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
            binding!!.textTime.text = format1

        } else {
            // The label keeps the raw string even if parsing it below fails.
            binding!!.textTime.text = sampletime
            // A value without a colon or with non-numeric parts throws, and the pickers fall back
            // to the current time.
            try {
                binding!!.numberPickerForHour.value = Integer.parseInt(sampletime.split(":")[0])
                binding!!.numberPickerForMinute.value = Integer.parseInt(sampletime.split(":")[1])
            } catch (e: Exception) {
                val calendar = Calendar.getInstance()
                calendar.time = Date()
                binding!!.numberPickerForHour.value = calendar.get(Calendar.HOUR_OF_DAY)
                binding!!.numberPickerForMinute.value = calendar.get(Calendar.MINUTE)
            }
        }
        //endregion

        //region 測定値
        val listForHuman = ArrayList<String>()
        for (i in MIN_WEIGHT..MAX_WEIGHT) {
            listForHuman.add(i.toString())
        }
        // "-" is inserted at the position of "76" (index 56), which pushes "76" to index 57 and
        // grows the list to 182 entries; it marks "no value" and is rejected on confirm.
        listForHuman.add(listForHuman.indexOf(DEFALUT_WEIGHT.toString()), "-")
        // The picker value is an index into displayedValues, so the range is 0..181.
        binding!!.numberPickerForWeight.maxValue = listForHuman.size - 1
        binding!!.numberPickerForWeight.minValue = 0
        binding!!.numberPickerForWeight.displayedValues = listForHuman.toTypedArray()
        binding!!.numberPickerForWeight.wrapSelectorWheel = false

        binding!!.numberPickerForWeightFirstDecimal.minValue = 0
        binding!!.numberPickerForWeightFirstDecimal.maxValue = MAX_DECIMAL
        // Decimal pickers wrap, so scrolling past 9 rolls back to 0.
        binding!!.numberPickerForWeightFirstDecimal.wrapSelectorWheel = true

        binding!!.numberPickerForWeightSecondDecimal.minValue = 0
        binding!!.numberPickerForWeightSecondDecimal.maxValue = MAX_DECIMAL
        binding!!.numberPickerForWeightSecondDecimal.wrapSelectorWheel = true

        // When no weight is passed, the pickers start at DEFALUT_WEIGHT with decimals 0 and 0.
        val sample = arguments?.getDouble("key_weight", DEFALUT_WEIGHT.toDouble()) ?: DEFALUT_WEIGHT.toDouble()

        // Locale.US guarantees "." as the separator so split(".") works. For example, 65.437
        // formats to "65.44", giving 65 here and 4 and 4 below; 65.999 formats to "66.00", giving
        // 66, 0 and 0.
        val sampleInt = Integer.parseInt(String.format(Locale.US, "%.02f", sample).split(".")[0])
        // Clamps the integer part: -1 gives 76, 12 gives 20, 250 gives 200, and the decimals from
        // the original value are kept.
        val sampleIntValue = when {
            sampleInt == INITIAL_FLAG -> DEFALUT_WEIGHT
            sampleInt < MIN_WEIGHT -> MIN_WEIGHT
            sampleInt <= MAX_WEIGHT -> sampleInt
            else -> MAX_WEIGHT
        }

        // Looks up by string, so the shift caused by "-" is accounted for; the initial selection
        // is never "-".
        val index = binding!!.numberPickerForWeight.displayedValues.indexOf(sampleIntValue.toString())
        binding!!.numberPickerForWeight.value = index

        // Takes the first digit after the point; the line below takes the second with
        // substring(1).
        val sampleDecimalFirst = Integer.parseInt(String.format(Locale.US, "%.02f", sample).split(".")[1].substring(0, 1))
        binding!!.numberPickerForWeightFirstDecimal.value = sampleDecimalFirst

        val sampleDecimalSecond = Integer.parseInt(String.format(Locale.US, "%.02f", sample).split(".")[1].substring(1))
        binding!!.numberPickerForWeightSecondDecimal.value = sampleDecimalSecond
        //endregion

        binding!!.buttonClose.setOnClickListener { dismiss() }

        return dialog
    }

    //endregion

    //region DialogShowListener

    private class DialogShowListener(
        private val dialog: AlertDialog,
        private val date: String,
        private val klass: String,
        private val fragment: InputWeightDialogFragment
    ) : DialogInterface.OnShowListener {

        override fun onShow(dialogInterface: DialogInterface) {
            val listener2 = ConfirmClickListener(dialog, date, klass, fragment)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener2)
        }
    }

    //endregion

    //region ConfirmClickListener

    class ConfirmClickListener(
        val dialog: AlertDialog,
        val date: String,
        val klass: String,
        val fragment: InputWeightDialogFragment
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            val binding = fragment.binding!!
            // Reads the displayed string at the selected index; "-" becomes null, and any other
            // entry becomes its integer.
            val val1 = binding.numberPickerForWeight.displayedValues.get(binding.numberPickerForWeight.value).takeIf { it != "-" }?.toInt()
            val val2 = binding.numberPickerForWeightFirstDecimal.value
            val val3 = binding.numberPickerForWeightSecondDecimal.value

            if (val1 == null) {
                // The dialog stays open with the error shown, so the user can pick a number.
                binding.textError.visibility = View.VISIBLE
            } else {
                // Selected 65, 4 and 4 give roughly 65.44, computed as a double.
                val sample = val3.toDouble() * 0.01 + val2.toDouble() * 0.1 + val1
                // Zero-padded "HH:mm", the same form read from "key_time".
                val sampletime = String.format("%02d:%02d", binding.numberPickerForHour.value, binding.numberPickerForMinute.value)

                (fragment.parentFragment as InputWeightDialogFragmentListener)
                    .onWeightInput(date, klass, sample, sampletime)

                // Reached only with a numeric weight, since this click listener replaces the
                // automatic dismiss.
                dialog.dismiss()
            }
        }
    }

    //endregion

    //region InputWeightDialogFragmentListener

    interface InputWeightDialogFragmentListener {
        /**
         * The parameters are nullable, but ConfirmClickListener always passes non-null values.
         */
        fun onWeightInput(date: String, klass: String, sample: Double?, sampletime: String?)
    }

    //endregion
}
