/*
 * Reads health records on the IO dispatcher and passes them to the activities use case, reporting
 * progress through LiveData. The loading flag is raised when reading starts and cleared when the
 * activities flow completes. completionEvent fires for every activities resource and also when
 * reading fails. Both flows are collected in viewModelScope, so they stop when the ViewModel is
 * cleared.
 */
package jp.welvovan.karte.presentation.ui.motion

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.time.LocalDateTime
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.activities.ActivitiesUseCase
import jp.welvovan.karte.domain.usecase.health_connect.HealthConnectUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.livedata.SingleEventLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class MotionViewModel @Inject constructor(
    private val healthConnectUseCase: HealthConnectUseCase,
    private val activitiesUseCase: ActivitiesUseCase,
) : BaseViewModel() {

    /**
     * Carries no data; observers only react to its arrival, either after a read failure or after
     * each activities result.
     */
    val completionEvent = MutableLiveData<Unit>()

    /** Asks the home tab to open the steps screen. */
    val shouldOpenHealthConnect = SingleEventLiveData<Unit>()

    /** Asks the home screen to show (true) or hide (false) the blocking agreement view. */
    val requireAgreementDialog = SingleEventLiveData<Boolean>()

    fun loadAndPostSteps() {
        // onStart/catch run on the IO dispatcher, so values are posted rather than set
        flow {
            val records = healthConnectUseCase.readHealthRecords()
            emit(records)
        }.onStart {
            loadingEvent.postValue(true)
        }.catch {
            completionEvent.postValue(Unit)
        }.flowOn(Dispatchers.IO).onEach {
            viewModelScope.launch {
                // A null record list is passed as empty, and if getActivities returns null the
                // whole chain is skipped.
                activitiesUseCase.getActivities(it.orEmpty())?.onCompletion {
                    loadingEvent.postValue(false)
                }?.flowOn(Dispatchers.IO)?.onEach { resource ->
                    if (resource is Resource.Success) {
                        // Only a successful result advances the sync start time; any other result
                        // leaves it unchanged.
                        healthConnectUseCase.setSyncStartTime(LocalDateTime.now())
                    }
                    completionEvent.postValue(Unit)
                }?.launchIn(viewModelScope)
            }
        }.launchIn(viewModelScope)
    }

}
