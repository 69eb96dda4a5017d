package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.j_2
import androidx.lifecycle.viewModelScope
import com.google.android.play.core.assetpacks.t0_2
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

class CooperationSettingViewModel @Inject constructor(
    val context: Context,
    override val trackerUseCase: TrackerUseCase,
    private val cooperationUseCase: CooperationUseCase,
) : BaseViewModel(), TrackerContract.ViewModel {
    val dialogTitleId: j_2<Int?> = j_2()
    val dialogMessageId: j_2<Int?> = j_2()
    val toastMessageId: j_2<Int?> = j_2()

    val cooperationModels: j_2<List<CooperationModel>> = j_2()

    val selectedModel: j_2<CooperationModel> = j_2()

    val temporaryStatus: j_2<Int> = j_2()
    val selectedServiceCode: j_2<String> = j_2()
    val progressFlag: j_2<Boolean> = j_2()

    /**
     * A list that is not loaded yields an empty CooperationModel, but an index outside a loaded
     * list still throws.
     */
    fun getModelAt(index: Int) = cooperationModels.e()?.get(index) ?: CooperationModel()

    val cooperationStatus = j_2<Int>()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        viewModelScope.launch {
            try {
                if (t0_2.a(context)) {
                    loadingEvent.j(true)
                    val response = withContext(Dispatchers.IO) { cooperationUseCase.getCooperations() }.awaitResponse()
                    if (response.isSuccessful) {
                        val list = mutableListOf<CooperationModel>()
                        // Section rows from DeviceSectionCode are put in front of their service
                        // entries. getModelAt and onCooperationClick index into this order, so
                        // changing it shifts every row index.
                        list.add(CooperationModel(DeviceSectionCode.ACTIVITY.serviceCode))
                        // first throws when no entry matches. The catch below then shows the
                        // server-error message and no list is published, so the response must
                        // contain FITBIT, HEALTHCONNECT, SMBG and HEALTHPLANET entries.
                        response.body()?.first { it.serviceCode == DeviceServiceCode.FITBIT.serviceCode }
                            ?.let { list.add(it) }
                        response.body()
                            ?.first { it.serviceCode == DeviceServiceCode.HEALTHCONNECT.serviceCode }
                            ?.let {
                                // A HEALTHCONNECT status already held in cooperationStatus
                                // overrides the status from the server before the entry is listed.
                                cooperationStatus.e()?.let { value ->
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
                        cooperationModels.j(list.toList())
                    } else {
                        // 401 raises duplicateEvent instead of a dialog; every other failure code
                        // shows the same server-error message.
                        when (HttpStatusCode.fromCode(response.code())) {
                            HttpStatusCode.HTTP_STATUS_CODE_UNAUTHORIZED -> {
                                duplicateEvent.j(true)
                            }
                            HttpStatusCode.HTTP_STATUS_CODE_INTERNAL_SERVER_ERROR -> {
                                errorMessage.j(
                                    AlertMessageModel(
                                        null,
                                        context.getString(R.string.message_internal_server_error),
                                        true,
                                    )
                                )
                            }
                            else -> {
                                errorMessage.j(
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
                    errorMessage.j(
                        AlertMessageModel(null, context.getString(R.string.message_network_error), true)
                    )
                }
            } catch (throwable: Throwable) {
                Logger.e(throwable)
                errorMessage.j(
                    AlertMessageModel(
                        null,
                        context.getString(R.string.message_internal_server_error),
                        true,
                    )
                )
            } finally {
                // Runs on every path, including the one where loading was never set to true.
                loadingEvent.j(false)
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
                loadingEvent.j(true)
                // Only publishes the tapped row; a null list or null row leaves selectedModel
                // unchanged.
                cooperationModels.e()?.get(index)?.let { model ->
                    selectedModel.j(model)
                }
            } catch (throwable: Throwable) {
                Logger.e(throwable)
            } finally {
                loadingEvent.j(false)
            }
        }
    }

    fun smbgAndHealthPlanetDeviceDisconnect(serviceCode: String) {
        viewModelScope.launch {
            // Does nothing, not even the loading indicator, until onStart has published a list.
            cooperationModels.e()?.let { models ->
                try {
                    loadingEvent.j(true)
                    // serviceCode must be in the list. Otherwise index is -1, models[index]
                    // throws, and the catch shows the server-error message.
                    val index = models.indexOfFirst { it.serviceCode == serviceCode }
                    if (t0_2.a(context)) {
                        val response = withContext(Dispatchers.IO) { cooperationUseCase.linkCooperationService(models[index].serviceCode) }.awaitResponse()
                        if (response.isSuccessful) {
                            // Success marks the row 0 and every failure path marks it 1. The list
                            // is changed in place, so the same instance is re-posted for observers
                            // to redraw.
                            models[index].status = 0
                            cooperationModels.j(cooperationModels.e())
                            // Any service code other than SMBG gets the HEALTHPLANET toast.
                            if (serviceCode == DeviceServiceCode.SMBG.serviceCode) {
                                toastMessageId.j(R.string.cooperation_offline)
                            } else {
                                toastMessageId.j(R.string.cooperation_healthplanet)
                            }
                        } else {
                            models[index].status = 1
                            cooperationModels.j(cooperationModels.e())
                            when (HttpStatusCode.fromCode(response.code())) {
                                HttpStatusCode.HTTP_STATUS_CODE_UNAUTHORIZED -> {
                                    duplicateEvent.j(true)
                                }
                                else -> {
                                    errorMessage.j(
                                        AlertMessageModel(null, context.getString(R.string.message_internal_server_error), false)
                                    )
                                }
                            }
                        }
                    } else {
                        // When t0_2.a(context) is false, no request is sent, the row keeps status
                        // 1 and the network-error message is shown.
                        models[index].status = 1
                        cooperationModels.j(cooperationModels.e())
                        errorMessage.j(
                            AlertMessageModel(null, context.getString(R.string.message_network_error), true)
                        )
                    }
                } catch (throwable: Throwable) {
                    Logger.e(throwable)
                    errorMessage.j(
                        AlertMessageModel(
                            null,
                            context.getString(R.string.message_internal_server_error),
                            false,
                        )
                    )
                } finally {
                    loadingEvent.j(false)
                }
            }
        }
    }
}
