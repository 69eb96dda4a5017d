/*
 * Loads the user's disease records and deletes one, reporting the results through LiveData for the
 * screen to observe. Both operations launch in viewModelScope, set loadingEvent, and run the
 * use-case call through apiCall. The Resource result is then mapped the same way in each case. A
 * Success with a non-null value publishes the data. A Success with a null value, or any result
 * that is neither Success nor Failure, sets the general error message. A Failure sets
 * duplicateEvent instead of an error message.
 */
package jp.welvovan.karte.presentation.ui.diseases.start

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.diseases.DiseasesUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.diseases.DiseasesResponse
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.ToolbarState
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState
import kotlinx.coroutines.launch

class DiseasesRegisterStartViewModel @Inject constructor(
    val context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
    private val diseasesUseCase: DiseasesUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    val actionBarData = ToolbarState()

    /**
     * Set only when loading succeeds with a non-null list.
     */
    val diseasesResponses = MutableLiveData<List<DiseasesResponse>>()

    /**
     * Holds the state passed to deleteDiseasesInfo once the server call succeeds.
     */
    val deletedDiseasesInfo = MutableLiveData<DiseasesInfoState>()

    fun loadDiseasesInfo() {
        viewModelScope.launch {
            loadingEvent.value = true
            when (val result = apiCall { diseasesUseCase.getDiseases() }) {
                is Resource.Success -> {
                    // A Success carrying a null value is treated as an error, so the list is left
                    // unchanged.
                    result.value?.let { diseasesResponses.value = it }
                        ?: run { errorMessage.value = context.getString(R.string.error_message_general) }
                }

                is Resource.Failure -> duplicateEvent.value = true

                else -> errorMessage.value = context.getString(R.string.error_message_general)
            }
        }
    }

    /**
     * Deletion is sent through updateDiseasesInfo with the given state.
     */
    fun deleteDiseasesInfo(state: DiseasesInfoState) {
        viewModelScope.launch {
            loadingEvent.value = true
            when (val result = apiCall { diseasesUseCase.updateDiseasesInfo(state) }) {
                is Resource.Success -> {
                    result.value?.let {
                        // Publishes the caller's state, not the response value; the response is
                        // only checked for null.
                        deletedDiseasesInfo.value = state
                    } ?: run {
                        errorMessage.value = context.getString(R.string.error_message_general)
                    }
                }

                is Resource.Failure -> duplicateEvent.value = true

                else -> errorMessage.value = context.getString(R.string.error_message_general)
            }
        }
    }
}
