/*
 * Shows the day-interval choices in a list and hands the picked value back to the caller. The
 * starting selection comes from the launching intent, or from saved state after recreation, and is
 * 2 when absent. When the view model posts selectedDaysEvent, the list is refreshed, the value
 * goes under DAY_INTERVAL_SELECT_DAYS_KEY with result code 1001, and the screen finishes;
 * finishEvent closes it without setting a result.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_day_interval

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import di.AppComponentProvider
import databinding.ActivityTakingMedicineDayIntervalSelectBinding

class TakingMedicineDayIntervalSelectActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: ActivityTakingMedicineDayIntervalSelectBinding

    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(TakingMedicineDayIntervalSelectViewModel::class.java)
    }

    companion object {

        const val NONE_SELECTED = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory must be assigned before the lazy viewModel is first read below.
        viewModelFactory = AppComponentProvider.from(applicationContext).component.viewModelFactory.get()
        // Layout resource of this day interval selection screen
        binding = DataBindingUtil.setContentView(this, 2131492975)
        // MATCH_PARENT width and WRAP_CONTENT height, so the window spans the screen but is only
        // as tall as its content.
        window.setLayout(-1, -2)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        lifecycle.addObserver(viewModel)
        if (savedInstanceState == null) {
            viewModel.selectedDays = intent.getIntExtra("NOW_SELECT_DAYS_KEY", 2)
        } else {
            viewModel.selectedDays =
                savedInstanceState.getInt("NOW_SELECT_DAYS_KEY", 2)
        }
        binding.dayList.adapter =
            DayIntervalAdapter(viewModel)
        observe(viewModel.selectedDaysEvent, this) {
            binding.dayList.adapter?.notifyDataSetChanged()
            val resultIntent = Intent()
            resultIntent.putExtra("DAY_INTERVAL_SELECT_DAYS_KEY", it)
            setResult(1001, resultIntent)
            finish()
        }
        observe(viewModel.finishEvent, this) {
            finish()
        }
    }

    /**
     * Saves the current selection so that a recreated screen restores it instead of rereading the
     * intent value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("NOW_SELECT_DAYS_KEY", viewModel.selectedDays)
    }
}
