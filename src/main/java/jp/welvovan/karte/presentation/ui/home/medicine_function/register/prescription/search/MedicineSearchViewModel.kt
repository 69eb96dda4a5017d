/*
 * Runs a medicine keyword search and publishes the result as LiveData. medicineSearch launches a
 * coroutine that raises loadingEvent, calls the search use case through apiCall, and either stores
 * the returned model or hands the failed Resource to postResult. getTotalCount then reads the
 * count from whatever model was stored last.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.search

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_search.MedicineSearchUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.search.MedicineSearchModel
import jp.welvovan.karte.models.search.MedicineSearchResultModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch

class MedicineSearchViewModel @Inject constructor(
    val context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
    val medicineSearchUseCase: MedicineSearchUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    val medicineSearchModel = MutableLiveData<MedicineSearchModel>()
    val isLoading = MutableLiveData<Boolean>()
    val medicineSearchResult = MutableLiveData<MedicineSearchResultModel>()

    /**
     * Returns 0 when medicineSearchModel has no value yet, which is the case before any search has
     * succeeded.
     */
    fun getTotalCount(): Int {
        return this.medicineSearchModel.value?.totalCount ?: 0
    }

    /**
     * The coroutine runs in viewModelScope, so it is cancelled along with the ViewModel.
     * loadingEvent is set to true before the call and back to false after either branch of the
     * when.
     */
    fun medicineSearch(keyword: String) {
        viewModelScope.launch {
            loadingEvent.value = true
            val result = apiCall {
                medicineSearchUseCase.searchMedicine(
                    keyword
                )
            }
            when (result) {
                is Resource.Success -> {
                    // A Success that carries null data leaves the previous model in place, so
                    // observers keep the earlier results.
                    result.data?.let {
                        medicineSearchModel.value = it
                    }
                }
                else -> {
                    // Any result that is not a Success goes to the base class's postResult, with
                    // true as its third argument.
                    postResult(context, result, true)
                }
            }
            loadingEvent.value = false
        }
    }
}
