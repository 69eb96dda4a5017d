/*
 * Supplies the weight variant of the list-and-chart screen: a WeightViewModel, a title given as a
 * literal rather than a resource, the platform help icon wired to WeightHelpListener, and two tabs
 * because hasSummaryPage is false.
 */
package jp.welvovan.karte.ui.activity.category

import android.view.View

import jp.welvovan.karte.R
import jp.welvovan.karte.viewmodel.MeasuredDataViewModel
import jp.welvovan.karte.viewmodel.WeightViewModel

class WeightActivity : ListAndChartActivity() {

    override fun createViewModel(): MeasuredDataViewModel {
        return WeightViewModel()
    }

    override fun setupHelpButton() {
        binding.helpButton.setImageResource(android.R.drawable.ic_menu_help)
        binding.helpButton.visibility = View.VISIBLE
        binding.helpButton.setOnClickListener(WeightHelpListener(this))
    }

    /**
     * The base onCreate repeats this image and visibility right after calling this, and it alone
     * attaches the month picker click handler.
     */
    override fun setupCalendarButton() {
        binding.calendarButton.setImageResource(R.drawable.ic_calendar_nevi)
        binding.calendarButton.visibility = View.VISIBLE
    }

    override fun onListReady() {
    }

    override val screenTitle: String
        get() = "体重"

    override val hasSummaryPage: Boolean
        get() = false

    companion object {
        val defaultPage = 0
    }
}
