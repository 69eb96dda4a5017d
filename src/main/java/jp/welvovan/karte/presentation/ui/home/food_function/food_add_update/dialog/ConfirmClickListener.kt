/*
 * Turns the picker dialog's two wheels into the strings its listener expects, then dismisses the
 * dialog.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.dialog

import android.view.View
import databinding.FoodAddUpdatePickerBinding

/** The OK button of the picker: hands the picked day (yyyy-MM-dd) and time (HH:mm) to the listener and closes it. */
class ConfirmClickListener(
    private val binding: FoodAddUpdatePickerBinding,
    private val dialog: FoodAddUpdatePickerDialog,
    private val days: Array<String>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The date wheel's value indexes days, and dayAt gets both the index and that label.
        val date = dialog.dayAt(binding.datePicker.value, days[binding.datePicker.value])
        // Zero-pads both parts, so hour 9 and minute 5 become 09:05.
        val time = "%02d:%02d".format(binding.timePicker.hour, binding.timePicker.minute)
        dialog.listener.onDateTimeSelected(dialog, date.toString(), time)
        dialog.dismiss()
    }
}
