/*
 * Sets up a blood-pressure screen on top of ListAndChartActivity by supplying its view model,
 * title and toolbar buttons, and it enables the summary page. Once the list is ready, it runs a
 * patient-info check and asks for patient info only when that check succeeds.
 */
package jp.welvovan.karte.ui.activity.category

import android.view.View
import jp.welvovan.karte.R
import jp.welvovan.karte.utils.PointUtils
import jp.welvovan.karte.viewmodel.BloodPressureViewModel
import jp.welvovan.karte.viewmodel.MeasuredDataViewModel
import util.PointPatientInfoChecker

class BloodPressureActivity : ListAndChartActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun createViewModel(): MeasuredDataViewModel {
        return BloodPressureViewModel()
    }

    override val screenTitle: String
        get() = getString(R.string.blood_title)

    override fun setupHelpButton() {
        binding.helpButton.setImageResource(R.drawable.ic_help)
        binding.helpButton.visibility = View.VISIBLE
        binding.helpButton.setOnClickListener(RegisterClickListener(this))
    }

    /**
     * Only the icon and visibility are set here. Unlike the help button, this method attaches no
     * click listener.
     */
    override fun setupCalendarButton() {
        binding.calendarButton.setImageResource(R.drawable.ic_cromp_graph)
        binding.calendarButton.visibility = View.VISIBLE
    }

    override val hasSummaryPage: Boolean
        get() = true

    /**
     * Cancel and failure leave the screen as it is. The request made on success passes an empty
     * callback, so its outcome is not used here.
     */
    override fun onListReady() {
        PointPatientInfoChecker.checkPatientInfo(applicationContext, object : PointUtils.PointPatientInfoListener {
            override fun onCanceled() {
                // NOP
            }

            override fun onSuccess() {
                PointPatientInfoChecker.requestPatientInfo(applicationContext) {}
            }

            override fun onFailed() {
                // NOP
            }
        })
    }
}
