/*
 * Holds the selected day count, the option labels and the events that the day interval screen
 * observes.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_day_interval

import android.content.Context
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class TakingMedicineDayIntervalSelectViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    private val trackerUseCase: TrackerUseCase
) :
    BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {
    /**
     * Carries the picked day count; the activity returns it as its result and finishes.
     */
    val selectedDaysEvent = MutableLiveData<Int>()
    val finishEvent = MutableLiveData<Boolean>()
    /**
     * Defaults to 2; the activity overwrites it from the intent or from saved state.
     */
    var selectedDays: Int = 2
    // String array resource listing the selectable day intervals
    val dayOptions: Array<String> = context.resources.getStringArray(2130903087)
}
