/*
 * Turns the dialog's two pickers into one date-time string for the dialog's listener. The date
 * picker's value is an index shared by daysOfMonth and dialog.yearList, so both must list the same
 * days in the same order.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update.dialog

import android.view.View
import databinding.DialogSleepAddUpdatePickerBinding

/**
 * The picker's confirm button: the picked row's date (month and day from its label [daysOfMonth], year from the
 * dialog's year list) and the picked time go to the host as "yyyy-MM-dd HH:mm:00", then the picker closes.
 */
class ConfirmClickListener(
    private val binding: DialogSleepAddUpdatePickerBinding,
    private val dialog: SleepAddUpdatePickerDialog,
    private val daysOfMonth: Array<String>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val index = binding.datePicker.value
        // The label must hold at least two digit runs, month first and day second. Extra runs are
        // ignored, and fewer throw IndexOutOfBoundsException. For example, a label "12/31 (Sat)"
        // gives month 12 and day 31.
        val (month, day) = Regex("\\d+").findAll(daysOfMonth[index]).map { it.value.toInt() }.toList()
        val dateTime = "%04d-%02d-%02d %02d:%02d:00".format(
            dialog.yearList[index], month, day, binding.timePicker.hour, binding.timePicker.minute
        )
        // isBedtime goes along so the host knows which of its times was picked. With no listener
        // set, the pick is dropped but the dialog still closes.
        dialog.listener?.onDateTimePicked(dialog, dialog.isBedtime, dateTime)
        dialog.dismiss()
    }
}
