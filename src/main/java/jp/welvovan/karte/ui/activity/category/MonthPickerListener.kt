/*
 * Reacts to the month picker opened from ListAndChartActivity, acting on whichever page the
 * activity reports as selected. On the list and chart pages it reloads data ending at the chosen
 * month, capped at the present moment. On the summary page it shares from the month's first day.
 */
package jp.welvovan.karte.ui.activity.category

import java.util.Calendar
import java.util.Date

import jp.welvovan.karte.ui.fragment.dialog.MonthPickerDialogFragment

class MonthPickerListener(private val activity: ListAndChartActivity) : MonthPickerDialogFragment.MonthPickerDialogFragmentInterface {

    override fun onMonthSelected(year: Int, month: Int) {
        if (activity.selectedPosition == ListAndChartActivity.SelectedPage.List.value || activity.selectedPosition == ListAndChartActivity.SelectedPage.Chart.value) {
            val calendar = Calendar.getInstance()
            // month is 1-based while Calendar months are 0-based; the time of day stays the
            // current one.
            calendar.set(year, month - 1, 1)
            // Moves to the month's last day, e.g. month 2 of a non-leap year gives day 28.
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            val lastDate = calendar.time
            val date = Date()
            // A current or future month would end after now, so loading is capped at now; a past
            // month loads up to its last day.
            if (date < lastDate) {
                activity.viewModel.refresh()
                activity.viewModel.reset()
                activity.viewModel.canLoadOnDate(activity.applicationContext, date)
            } else {
                activity.viewModel.refresh()
                activity.viewModel.reset()
                activity.viewModel.canLoadOnDate(activity.applicationContext, lastDate)
            }
        } else if (activity.selectedPosition == ListAndChartActivity.SelectedPage.Summary.value) {
            val calendar = Calendar.getInstance()
            calendar.set(year, month - 1, 1)
            // Unlike the list and chart path, the summary path refreshes without calling reset.
            activity.viewModel.refresh()
            activity.viewModel.canShareOnDate(activity.applicationContext, calendar.time)
        }
    }

    override fun onCancelled() {
        // Cancelling drops back to recent data on the list and chart pages; the summary page is
        // left as it is.
        if (activity.selectedPosition == ListAndChartActivity.SelectedPage.List.value || activity.selectedPosition == ListAndChartActivity.SelectedPage.Chart.value) {
            activity.viewModel.refresh()
            activity.viewModel.reset()
            activity.viewModel.canLoadRecent(activity.applicationContext)
        } else if (activity.selectedPosition == ListAndChartActivity.SelectedPage.Summary.value) {

        }
    }

}
