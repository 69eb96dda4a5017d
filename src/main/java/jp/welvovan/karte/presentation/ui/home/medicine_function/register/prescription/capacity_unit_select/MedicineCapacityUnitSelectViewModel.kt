/*
 * Holds the selection state for the capacity unit screen: the unit names from a string array
 * resource, the chosen text and its row index. It also exposes the LiveData signals that the
 * activity observes.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select

import android.content.Context
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class MedicineCapacityUnitSelectViewModel @Inject constructor(
        context: Context,
        baseUseCase: BaseUseCase,
        val trackerUseCase: TrackerUseCase)
    : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /**
     * Row position in capacityUnitList. It can disagree with selectedCapacityUnit when a custom
     * unit is in use.
     */
    var selectedIndex: Int = 0
    val adapterRefresh = MutableLiveData<Boolean>()
    val otherEditRequest = MutableLiveData<Boolean>()
    val finishRequest = MutableLiveData<Boolean>()
    var selectedCapacityUnit: String = ""
    val capacityUnitList: Array<String> = context.resources.getStringArray(R.array.medicine_capacity_unit_list)

    /**
     * Empty input selects index 0 and takes that entry's text. Known text selects its position.
     * Unknown text selects the last row but keeps the given text. For example, with a three-entry
     * list, an unknown unit gives index 2.
     */
    fun selectCapacityUnit(selectedUnit: String) {
        if (selectedUnit.isEmpty()) {
            selectedIndex = MedicineCapacityUnitSelectActivity.DEFAULT_INDEX
            selectedCapacityUnit = capacityUnitList[selectedIndex]
        } else {
            // Units not found in the list select the last entry
            selectedIndex = capacityUnitList.indexOf(selectedUnit).let {
                if (it == -1) {
                    capacityUnitList.size - 1
                } else {
                    it
                }
            }
            selectedCapacityUnit = selectedUnit
        }
    }
}
