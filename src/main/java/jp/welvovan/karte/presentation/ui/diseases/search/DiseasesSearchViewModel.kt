/*
 * Runs disease keyword searches through DiseasesUseCase and exposes the results as LiveData for
 * the activity and its adapter. searchDiseases raises loadingEvent, calls the use case inside
 * apiCall on viewModelScope, stores a successful list in searchResults or passes the failure to
 * postResult, then lowers loadingEvent.
 */
package jp.welvovan.karte.presentation.ui.diseases.search

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.diseases.DiseasesUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.search.DiseasesSearchResultModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch

class DiseasesSearchViewModel @Inject constructor(
    private val context: Context, baseUseCase: BaseUseCase, private val trackerUseCase: TrackerUseCase, private val diseasesSearchUseCase: DiseasesUseCase) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    val searchResults = MutableLiveData<List<DiseasesSearchResultModel>>()
    val loading = MutableLiveData<Boolean>()
    val selectedDisease = MutableLiveData<DiseasesSearchResultModel>()

    fun getSearchResultCount(): Int {
        // Returns 0 until a search has succeeded.
        return searchResults.value?.size?: 0
    }

    /**
     * Call this only after results exist and with an index below getSearchResultCount(). Otherwise
     * it throws NullPointerException or IndexOutOfBoundsException.
     */
    fun getSearchResultAt(index: Int): DiseasesSearchResultModel {
        return searchResults.value!![index]
    }

    fun searchDiseases(keyword: String) {
        viewModelScope.launch {
            loadingEvent.value = true
            val res = apiCall { diseasesSearchUseCase.searchDiseases(keyword) }
            // A success with null data leaves the previous results in place, and searchResults
            // observers are not notified.
            if (res is Resource.Success) {
                res.data?.let {
                    searchResults.value = it
                }
            }
            else {
                postResult(context, res, true)
            }
            loadingEvent.value = false
        }
    }
}
