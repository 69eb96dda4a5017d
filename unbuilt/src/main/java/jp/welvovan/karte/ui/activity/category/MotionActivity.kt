package jp.welvovan.karte.ui.activity.category

import android.view.View

import ed.MotionHelpListener

import jp.welvovan.karte.R
import jp.welvovan.karte.viewmodel.MeasuredDataViewModel
import jp.welvovan.karte.viewmodel.MotionViewModel

/**
 * Motion screen with a list and a chart, and no summary page.
 */
class MotionActivity : ListAndChartActivity() {

    override fun createViewModel(): MeasuredDataViewModel {
        return MotionViewModel()
    }

    override fun onListReady() {

    }

    override val screenTitle: String
        get() = getString(R.string.motion_title)

    override fun setupHelpButton() {
        binding.r.setImageResource(R.drawable.nevi_help)
        binding.r.visibility = View.VISIBLE
        binding.r.setOnClickListener(MotionHelpListener(this))
    }

    /**
     * Only the look is set here. The base class attaches the calendar click listener afterwards.
     */
    override fun setupCalendarButton() {
        binding.F.setImageResource(R.drawable.ic_calendar_nevi)
        binding.F.visibility = View.VISIBLE
    }

    override val hasSummaryPage: Boolean
        get() = false

    companion object {
        /**
         * 0 matches SelectedPage.List.
         */
        val defaultPage = 0
    }

}
