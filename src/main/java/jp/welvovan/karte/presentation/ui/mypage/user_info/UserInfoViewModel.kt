/*
 * Fetches the user's diseases through DiseasesUseCase, wrapped in the inherited apiCall. A list
 * that arrives goes to diseasesLiveData. Other outcomes set the inherited errorMessage or
 * duplicateEvent instead. loadingEvent is set to true before the request starts.
 */
package jp.welvovan.karte.presentation.ui.mypage.user_info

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
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch

class UserInfoViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    private val trackerUseCase: TrackerUseCase,
    private val diseasesUseCase: DiseasesUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {
    /**
     * This keeps the last list that loaded and is not changed when a load fails.
     */
    val diseasesLiveData = MutableLiveData<List<DiseasesResponse>>()

    fun loadDiseasesInfo() {
        // The coroutine runs in viewModelScope and is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            loadingEvent.value = true

            when (val resource = apiCall {
                diseasesUseCase.getDiseases()
            }) {
                is Resource.Success -> {
                    val diseases = resource.data
                    // A Success with null data gets the same network error message as an unknown
                    // result.
                    if (diseases != null) {
                        diseasesLiveData.value = resource.data
                    } else {
                        errorMessage.value = context.getString(R.string.network_error_my_page)
                    }
                }
                is Resource.Failure -> duplicateEvent.value = true
                else -> {
                    // Any Resource other than Success or Failure shows the my-page network error.
                    errorMessage.value = context.getString(R.string.network_error_my_page)
                }
            }
        }
    }
}
