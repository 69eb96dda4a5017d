/*
 * Supplies the motion variant of the list-and-chart screen: a MotionViewModel, a title from
 * resources, a help button wired to MotionHelpListener, and no summary page, so the pager has two
 * tabs.
 */
package jp.welvovan.karte.ui.activity.category

import android.view.View

import jp.welvovan.karte.R
import jp.welvovan.karte.viewmodel.MeasuredDataViewModel
import jp.welvovan.karte.viewmodel.MotionViewModel

class MotionActivity : ListAndChartActivity() {

    override fun createViewModel(): MeasuredDataViewModel {
        return MotionViewModel()
    }

    override fun onListReady() {

    }

    override val screenTitle: String
        get() = getString(R.string.motion_title)

    override fun setupHelpButton() {
        binding.helpButton.setImageResource(R.drawable.nevi_help)
        binding.helpButton.visibility = View.VISIBLE
        binding.helpButton.setOnClickListener(MotionHelpListener(this))
    }

    /**
     * The base onCreate calls this, then sets the same image and visibility itself and attaches
     * the month picker click handler.
     */
    override fun setupCalendarButton() {
        binding.calendarButton.setImageResource(R.drawable.ic_calendar_nevi)
        binding.calendarButton.visibility = View.VISIBLE
    }

    override val hasSummaryPage: Boolean
        get() = false

    companion object {
        val defaultPage = 0
    }

}
