/*
 * Fetches often-selected disease levels for a given level state through DiseasesUseCase in
 * viewModelScope. It publishes them on diseasesLevels. Outcomes go through BaseViewModel's shared
 * events: loadingEvent at start, errorMessage for empty or unknown results, and duplicateEvent on
 * failure. It also owns its own ToolbarState instead of the inherited one.
 */
package jp.welvovan.karte.presentation.ui.diseases.level

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.welvovan.karte.domain.usecase.diseases.DiseasesUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.diseases.DiseasesLevelResponse
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.ToolbarState
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch
import javax.inject.Inject

class DiseasesLevelViewModel @Inject constructor(
    private val context: Context,
    private val trackerUseCase: TrackerUseCase,
    private val diseasesUseCase: DiseasesUseCase
) : BaseViewModel(), TrackerContract.ViewModel {
    val toolbar = ToolbarState()

    val diseasesLevels = MutableLiveData<List<DiseasesLevelResponse>>()

    /**
     * A null state is forwarded unchanged to the use case.
     */
    fun getOftenSelectedDiseases(state: DiseasesLevelState?) {
        viewModelScope.launch {
            // postValue is used because this runs inside a coroutine rather than a direct
            // main-thread call.
            loadingEvent.postValue(true)
            val result = apiCall { diseasesUseCase.getOftenSelectedDiseases(state) }
            when (result) {
                is Resource.Success -> {
                    // A Success whose data is null is reported as an error, not as an empty list.
                    result.data?.let {
                        diseasesLevels.postValue(it)
                    } ?: run {
                        errorMessage.postValue(context.getString(2131820896))
                    }
                }
                is Resource.Failure -> duplicateEvent.postValue(true)
                else -> errorMessage.postValue(context.getString(2131820896))
            }
        }
    }
}
