/*
 * Keeps the interval being edited, medicineInterval, beside initialModelJson, a JSON snapshot of
 * its starting state, and posts saveEvent after every change. Each select method sets type to 1, 2
 * or 3, copies fields back from a fresh parse of the snapshot so values entered under another
 * choice are dropped, and fills a default where a value is zero. isDiffMedicineModel compares the
 * current Gson serialization with the snapshot string. Both medicineInterval and initialModelJson
 * must be set before any select, toggle or compare call.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.medicine.MedicineDaysModel
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import util.Logger

class TakingMedicineIntervalSelectViewModel @Inject constructor(
    context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {
    lateinit var medicineInterval: MedicineDaysModel
    val saveEvent = MutableLiveData<Boolean>()
    val dayEvent = MutableLiveData<Boolean>()
    val closeEvent = MutableLiveData<Boolean>()
    val weekEvent = MutableLiveData<Boolean>()
    var initialModelJson: String = ""

    fun isDiffMedicineModel(): Boolean {
        Logger.debug("### isDiffMedicineModel 1:[$initialModelJson] ###")
        Logger.debug("### isDiffMedicineModel 2:[${Gson().toJson(medicineInterval)}] ###")
        // Any field change, including a different order of entries in weekType, makes the two
        // strings differ.
        return initialModelJson != Gson().toJson(medicineInterval)
    }

    fun selectWeekInterval() {
        medicineInterval.type = 2
        val model = Gson().fromJson(initialModelJson, MedicineDaysModel::class.java)
        medicineInterval.weeks = model.weeks
        medicineInterval.weekType = model.weekType
        // Days are kept from the current model rather than the snapshot, and a zero becomes 2.
        if (medicineInterval.days == 0) medicineInterval.days = 2
        saveEvent.setValue(true)
    }

    fun selectDayInterval() {
        medicineInterval.type = 1
        val model = Gson().fromJson(initialModelJson, MedicineDaysModel::class.java)
        medicineInterval.days = model.days
        medicineInterval.weeks = model.weeks
        medicineInterval.weekType = model.weekType
        saveEvent.setValue(true)
    }

    fun selectDaysAndWeeksInterval() {
        medicineInterval.type = 3
        val model = Gson().fromJson(initialModelJson, MedicineDaysModel::class.java)
        medicineInterval.days = model.days
        // Weeks are kept from the current model, and a zero becomes 1; weekType is left as it is.
        if (medicineInterval.weeks == 0) medicineInterval.weeks = 1
        saveEvent.setValue(true)
    }

    fun toggleWeek(week: Int) {
        // Only type 3 reacts; under any other type the tap is ignored and no saveEvent is posted.
        when (medicineInterval.type) {
            3 -> {
                // A week already in weekType is removed and otherwise added, so two taps on the
                // same week cancel out.
                val isChecked = medicineInterval.weekType.any { it == week }
                if (isChecked) {
                    medicineInterval.removeWeek(week)
                } else {
                    medicineInterval.addWeek(week)
                }
                Logger.debug("### onWeekOption call week:[$week] medicineInterval:[${medicineInterval}] ###")
                saveEvent.setValue(true)
            }
            else -> {
            }
        }
    }
}
