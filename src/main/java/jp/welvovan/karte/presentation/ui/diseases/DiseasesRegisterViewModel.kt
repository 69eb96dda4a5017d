/*
 * Runs disease-record changes through the disease use case on the view model's coroutine scope and
 * reports each outcome only through LiveData, since neither method returns anything. Each call
 * sets the loading flag, wraps the use-case call in apiCall and branches on the Resource. A
 * Success with data goes to deleteState or registerResult. A Failure sets duplicateEvent. A
 * Success without data, or any other result, sets a generic error string read from context.
 */
package jp.welvovan.karte.presentation.ui.diseases

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.diseases.DiseasesUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.diseases.DiseasesResponse
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.ToolbarState
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState
import kotlinx.coroutines.launch

class DiseasesRegisterViewModel @Inject constructor(
    val context: Context,
    val trackerUseCase: TrackerUseCase,
    val diseasesUseCase: DiseasesUseCase
) : BaseViewModel(), TrackerContract.ViewModel {
    val registerResult = MutableLiveData<DiseasesResponse?>()
    val deleteState = MutableLiveData<DiseasesInfoState?>()

    fun delete(state: DiseasesInfoState) {
        viewModelScope.launch {
            loadingEvent.value = true

            // Deletion goes through updateDiseasesInfo. On success, the same state passed in is
            // published to deleteState, not the response data.
            when (val result = apiCall { diseasesUseCase.updateDiseasesInfo(state) }) {
                is Resource.Success -> {
                    if (result.data != null) {
                        deleteState.value = state
                    } else {
                        errorMessage.value = context.getString(R.string.dialog_call_api_error_message)
                    }
                }

                is Resource.Failure -> duplicateEvent.value = true
                else -> errorMessage.value = context.getString(R.string.dialog_call_api_error_message)
            }
        }
    }

    fun register(isUpdate: Boolean, state: DiseasesInfoState) {
        viewModelScope.launch {
            loadingEvent.value = true
            // isUpdate is forwarded unchanged to registerDisease. Here, unlike delete, the
            // response body itself is published.
            when (val result = apiCall { diseasesUseCase.registerDisease(isUpdate, state) }) {
                is Resource.Success -> {
                    if (result.data != null) {
                        registerResult.value = result.data
                    } else {
                        errorMessage.value = context.getString(R.string.dialog_call_api_error_message)
                    }
                }

                is Resource.Failure -> duplicateEvent.value = true
                else -> errorMessage.value = context.getString(R.string.dialog_call_api_error_message)
            }
        }
    }
}
