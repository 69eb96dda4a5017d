/*
 * Backs a settings screen that lists external health-data services and their link status, grouped
 * under section header rows. onStart fetches the links through CooperationUseCase and builds an
 * ordered list of header and service rows into cooperationModels. onCooperationClick and
 * getModelAt read rows from that list by index, so they depend on onStart having filled it. The
 * Fitbit disconnect hands the raw reply to fitbitResponse, while the SMBG and HealthPlanet
 * disconnect edits the row status in place and reposts the same list. The coroutines set
 * loadingEvent to true and back to false in finally, and report failures through errorMessage or
 * duplicateEvent from BaseViewModel.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.HttpStatusCode
import jp.welvovan.karte.domain.usecase.mypage.cooperation.CooperationUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.devices.CooperationModel
import jp.welvovan.karte.models.devices.DeviceSectionCode
import jp.welvovan.karte.models.devices.DeviceServiceCode
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import util.Logger

class CooperationSettingViewModel @Inject constructor(
    val context: Context,
    val trackerUseCase: TrackerUseCase,
    private val cooperationUseCase: CooperationUseCase,
) : BaseViewModel(), TrackerContract.ViewModel {
    val dialogTitleId: MutableLiveData<Int?> = MutableLiveData()
    val dialogMessageId: MutableLiveData<Int?> = MutableLiveData()
    val toastMessageId: MutableLiveData<Int?> = MutableLiveData()

    val cooperationModels: MutableLiveData<List<CooperationModel>> = MutableLiveData()

    val selectedModel: MutableLiveData<CooperationModel> = MutableLiveData()

    val temporaryStatus: MutableLiveData<Int> = MutableLiveData()
    val selectedServiceCode: MutableLiveData<String> = MutableLiveData()
    val progressFlag: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Gives a default CooperationModel() while the list is not loaded; an index past the end of a
     * loaded list still throws from get.
     */
    fun getModelAt(index: Int) = cooperationModels.value?.get(index) ?: CooperationModel()

    /**
     * When set before onStart runs, its value replaces the status the server sent for the Health
     * Connect row.
     */
    val cooperationStatus = MutableLiveData<Int>()

    // Rows the screen redraws, and the answer of a released Fitbit link (DeviceProcessHelper).
    val fitbitStatus = MutableLiveData<Int>()
    val fitbitResponse = MutableLiveData<Response<Any>>()
    val smbgStatus = MutableLiveData<Int>()
    val healthPlanetStatus = MutableLiveData<Int>()
    val refreshList = MutableLiveData<Unit>()
    val cannotRevokeService = MutableLiveData<Int>()

    /** Releases the Fitbit link; the answer goes to fitbitResponse. */
    fun disconnectFitbit() {
        // The request object is built on Dispatchers.IO, then awaitResponse suspends until the
        // reply arrives, so the LiveData writes run back on the viewModelScope main dispatcher.
        viewModelScope.launch {
            try {
                loadingEvent.value = true
                // Any HTTP status, failures included, is passed to fitbitResponse unchanged; only
                // thrown errors reach the catch.
                fitbitResponse.value = withContext(Dispatchers.IO) {
                    cooperationUseCase.linkCooperationService(DeviceServiceCode.FITBIT.serviceCode)
                }.awaitResponse()
            } catch (throwable: Throwable) {
                Logger.e(throwable)
                errorMessage.value = AlertMessageModel(null, context.getString(R.string.message_internal_server_error), false)
            } finally {
                loadingEvent.value = false
            }
        }
    }

    /**
     * Runs on each ON_START of a lifecycle this object observes, so the list is fetched again
     * every time the screen becomes visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        viewModelScope.launch {
            try {
                // Without a connection no request is sent and only the network-error alert is
                // posted.
                if (NetworkUtils.isNetworkConnect(context)) {
                    loadingEvent.setValue(true)
                    val response = withContext(Dispatchers.IO) { cooperationUseCase.getCooperations() }.awaitResponse()
                    if (response.isSuccessful) {
                        // Row order is fixed: a full reply gives ACTIVITY header, Fitbit, Health
                        // Connect, SMBG header, SMBG, HEALTHPLANET header, HealthPlanet at indices
                        // 0 to 6, and these are the indices onCooperationClick and getModelAt use.
                        val list = mutableListOf<CooperationModel>()
                        list.add(CooperationModel(DeviceSectionCode.ACTIVITY.serviceCode))
                        // first throws NoSuchElementException when no item has the code, so a
                        // reply without any one of the four services lands in the catch and shows
                        // the server-error alert instead of a partial list; only a null body skips
                        // the row.
                        response.body()?.first { it.serviceCode == DeviceServiceCode.FITBIT.serviceCode }
                            ?.let { list.add(it) }
                        response.body()
                            ?.first { it.serviceCode == DeviceServiceCode.HEALTHCONNECT.serviceCode }
                            ?.let {
                                // A locally held status wins over the server value, and the server
                                // object is changed in place before it is added.
                                cooperationStatus.value?.let { value ->
                                    it.status = value
                                }
                                // healthconnectのステータスを設定
                                list.add(it)
                            }
                        list.add(CooperationModel(DeviceSectionCode.SMBG.serviceCode))
                        response.body()
                            ?.first { it.serviceCode == DeviceServiceCode.SMBG.serviceCode }
                            ?.let { list.add(it) }
                        list.add(CooperationModel(DeviceSectionCode.HEALTHPLANET.serviceCode))
                        response.body()
                            ?.first { it.serviceCode == DeviceServiceCode.HEALTHPLANET.serviceCode }
                            ?.let { list.add(it) }
                        // toList posts a read-only copy, so later additions to the builder cannot
                        // reach observers.
                        cooperationModels.setValue(list.toList())
                    } else {
                        // Only 401 is handled differently; 500 and every other code produce the
                        // same server-error alert.
                        when (HttpStatusCode.fromCode(response.code())) {
                            HttpStatusCode.HTTP_STATUS_CODE_UNAUTHORIZED -> {
                                duplicateEvent.setValue(true)
                            }
                            HttpStatusCode.HTTP_STATUS_CODE_INTERNAL_SERVER_ERROR -> {
                                errorMessage.setValue(
                                    AlertMessageModel(
                                        null,
                                        context.getString(R.string.message_internal_server_error),
                                        true,
                                    )
                                )
                            }
                            else -> {
                                errorMessage.setValue(
                                    AlertMessageModel(
                                        null,
                                        context.getString(R.string.message_internal_server_error),
                                        true,
                                    )
                                )
                            }
                        }
                    }
                } else {
                    errorMessage.setValue(
                        AlertMessageModel(null, context.getString(R.string.message_network_error), true)
                    )
                }
            } catch (throwable: Throwable) {
                Logger.e(throwable)
                errorMessage.setValue(
                    AlertMessageModel(
                        null,
                        context.getString(R.string.message_internal_server_error),
                        true,
                    )
                )
            } finally {
                loadingEvent.setValue(false)
            }
        }
    }

    fun onCooperationClick(
        index: Int,
        serviceCode: String,
    ) {
        viewModelScope.launch {
            try {
                Logger.d("### onCooperationClick index:[$index] ###")
                loadingEvent.setValue(true)
                // A null list leaves selectedModel as it was, and an index past the end throws and
                // is only logged; the loading flag is raised and cleared with no suspension in
                // between.
                cooperationModels.value?.get(index)?.let { model ->
                    selectedModel.setValue(model)
                }
            } catch (throwable: Throwable) {
                Logger.e(throwable)
            } finally {
                loadingEvent.setValue(false)
            }
        }
    }

    fun smbgAndHealthPlanetDeviceDisconnect(serviceCode: String) {
        viewModelScope.launch {
            // If the list was never loaded nothing happens, not even the loading flag.
            cooperationModels.value?.let { models ->
                try {
                    loadingEvent.setValue(true)
                    // indexOfFirst gives -1 for a code not in the list, and models[-1] then throws
                    // into the catch, which shows the server-error alert.
                    val index = models.indexOfFirst { it.serviceCode == serviceCode }
                    if (NetworkUtils.isNetworkConnect(context)) {
                        val response = withContext(Dispatchers.IO) { cooperationUseCase.linkCooperationService(models[index].serviceCode) }.awaitResponse()
                        if (response.isSuccessful) {
                            // Status 0 marks the row as unlinked; because the list is mutated in
                            // place, calling setValue with the same reference is what makes
                            // observers redraw.
                            models[index].status = 0
                            cooperationModels.setValue(cooperationModels.value)
                            // Any code other than SMBG gets the HealthPlanet toast.
                            if (serviceCode == DeviceServiceCode.SMBG.serviceCode) {
                                toastMessageId.setValue(R.string.cooperation_offline)
                            } else {
                                toastMessageId.setValue(R.string.cooperation_healthplanet)
                            }
                        } else {
                            // When the server refuses, the row is set back to status 1 and redrawn
                            // before the error is reported.
                            models[index].status = 1
                            cooperationModels.setValue(cooperationModels.value)
                            // 401 raises duplicateEvent; every other code shares the server-error
                            // alert.
                            when (HttpStatusCode.fromCode(response.code())) {
                                HttpStatusCode.HTTP_STATUS_CODE_UNAUTHORIZED -> {
                                    duplicateEvent.setValue(true)
                                }
                                else -> {
                                    errorMessage.setValue(
                                        AlertMessageModel(null, context.getString(R.string.message_internal_server_error), false)
                                    )
                                }
                            }
                        }
                    } else {
                        // When NetworkUtils.isNetworkConnect(context) is false, no request is sent, the row keeps status
                        // 1 and the network-error message is shown.
                        models[index].status = 1
                        cooperationModels.setValue(cooperationModels.value)
                        errorMessage.setValue(
                            AlertMessageModel(null, context.getString(R.string.message_network_error), true)
                        )
                    }
                } catch (throwable: Throwable) {
                    Logger.e(throwable)
                    errorMessage.setValue(
                        AlertMessageModel(
                            null,
                            context.getString(R.string.message_internal_server_error),
                            false,
                        )
                    )
                } finally {
                    loadingEvent.setValue(false)
                }
            }
        }
    }
}
