/*
 * Collects glucose readings from a paired meter, turns them into database entities, stores them
 * and then sends them to the server one at a time while keeping a paired-device record up to date.
 * getEntities appends entities to arklayEntities or sanwaEntities and widens the first/last
 * measurement window, and insertUpdateDeviceInfo stores a list and reports the outcome through
 * saveResult. postBloodSugarsDeviceInfo reads stored rows back, sends each one with two API calls,
 * posts progress on the event bus and stops at the first failure. The pairing methods share
 * linkedDevice, and updateLastSeqNo and updatePairingStatus only act after savePairingDevice or
 * getParingDevice has filled it.
 */
package jp.welvovan.karte.presentation.ui.devices

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.ByteUtils
import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.GlucoseRecord
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.DeviceTimingType
import jp.welvovan.karte.constants.PairingStatus
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.devices.DevicesUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity
import jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity
import jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity
import jp.welvovan.karte.models.eventbus.DeviceProgressEvent
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.Bus
import kotlinx.coroutines.launch
import util.Logger
import kotlin.math.floor

/**
 * Built by injection; context and baseUseCase go to BaseCheckViewModel, and processCall, apiCall,
 * loadingEvent and errorResId used below are inherited members.
 */
class DevicesViewModel @Inject constructor(
    context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
    val devicesUseCase: DevicesUseCase
): BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /**
     * Earliest and latest measuredAt seen across getEntities calls, compared as strings; the zero
     * padding makes text order follow time order, e.g. month 03 sorts before 11 for years of equal
     * length.
     */
    var firstMeasuredAt: String? = null
    var lastMeasuredAt: String? = null
    /**
     * Overwritten by every accepted record, so after getEntities it holds the timing value of the
     * last record processed.
     */
    var timingValue: String? = null
    /**
     * Paired-device record shared by the pairing methods; it stays null until a lookup or save
     * assigns it.
     */
    var linkedDevice: LinkedDeviceEntity? = null

    val progressVisible = MutableLiveData<Boolean>()
    val saveCompleted = MutableLiveData<Boolean>()
    val syncCompleted = MutableLiveData<Boolean>()
    val deleteCompleted = MutableLiveData<Boolean>()
    val deviceMessage = MutableLiveData<String>()
    val loadingVisible = MutableLiveData<Boolean>()

    val updateCompleted = MutableLiveData<Boolean>()
    val pairedDeviceExists = MutableLiveData<Boolean>()
    val saveResult = MutableLiveData<Boolean>()
    val postFinished = MutableLiveData<Boolean>()

    val authErrorEvent = MutableLiveData<Boolean>()
    val networkErrorEvent = MutableLiveData<Boolean>()
    val companionEvent = MutableLiveData<Boolean>()
    val otherErrorEvent = MutableLiveData<Boolean>()

    var isProcessing: Boolean = false
    /**
     * Filled by getEntities; nothing here clears them, so repeated calls keep appending.
     */
    val arklayEntities = ArrayList<ArklayBloodGlucoseEntity>()
    val sanwaEntities = ArrayList<SanwaBloodGlucoseEntity>()

    /**
     * Chooses the entity class and use-case query a call works with; the when expressions over it
     * must name both objects to be exhaustive.
     */
    sealed class DeviceDataType {
        object ArklayDataType : DeviceDataType()
        object SanwaDataType : DeviceDataType()
    }

    // Routes a failed result to the matching error event.
    private fun dispatchErrorResult(result: Resource<*>) {
        // Success and any other unlisted Resource also land on otherErrorEvent; in this class it
        // is called only from failure branches.
        when (result) {
            Resource.AuthError -> authErrorEvent.value = true
            Resource.NetworkError -> networkErrorEvent.value = true
            Resource.CompanionError -> companionEvent.value = true
            else -> otherErrorEvent.value = true
        }
    }

    /**
     * Converts raw meter records into entities of the chosen type, stamping each with userId,
     * deviceSid and recordTime, and updates timingValue and the measurement window as it goes.
     */
    fun getEntities(
        type: DeviceDataType,
        dataList: ArrayList<GlucoseRecord>,
        recordTime: Long,
        userId: Int,
        deviceSid: String
    ) {
        // Dropping null or empty timingStr here is what makes the non-null assertion on timingStr
        // below hold.
        dataList
            .filter { !it.timingStr.isNullOrEmpty() }
            .forEach { data ->
                if (data.deleteFlg == 1) return@forEach

                val timingStr: String = data.timingStr!!
                // A timing string with no matching enum entry falls back to DeviceTimingType.NONE
                // instead of failing.
                val deviceTimingType: DeviceTimingType = DeviceTimingType.values()
                    .firstOrNull { it.timing == timingStr } ?: DeviceTimingType.NONE
                timingValue = deviceTimingType.timingValue
                val reasonStr: String = data.reasonStr ?: ""
                // Month, day, hour and minute are padded to two digits, so month 3 and minute 5
                // become 03 and 05.
                val measuredAt: String =
                    "%d/%02d/%02d %02d:%02d".format(data.year, data.month, data.day, data.hour, data.minute)

                // The local copy allows a smart cast; lastMeasuredAt is always set together with
                // firstMeasuredAt, so the !! on it holds after the first record.
                val first = firstMeasuredAt
                if (first == null) {
                    firstMeasuredAt = measuredAt
                    lastMeasuredAt = measuredAt
                } else {
                    if (first > measuredAt) firstMeasuredAt = measuredAt
                    if (measuredAt > lastMeasuredAt!!) lastMeasuredAt = measuredAt
                }

                // floor rounds toward negative infinity before the cast, so 123.9 becomes 123, and
                // the value is stored as a decimal string.
                val glucose: Int = floor(data.glucose).toInt()

                // Both branches pass the same argument list and differ only in the entity class
                // and the list that receives it.
                if(type == DeviceDataType.ArklayDataType) {
                    val arklayEntity = ArklayBloodGlucoseEntity(
                        0L,
                        0,
                        userId,
                        "GT-7510",
                        deviceSid,
                        data.seqNo.toString(),
                        "%d".format(glucose),
                        timingStr,
                        data.scopeKbn,
                        reasonStr,
                        measuredAt,
                        recordTime
                    )
                    arklayEntities.add(arklayEntity)
                } else if (type == DeviceDataType.SanwaDataType) {
                    val sanwaEntity = SanwaBloodGlucoseEntity(
                        0L,
                        0,
                        userId,
                        "GT-7510",
                        deviceSid,
                        data.seqNo.toString(),
                        "%d".format(glucose),
                        timingStr,
                        data.scopeKbn,
                        reasonStr,
                        measuredAt,
                        recordTime
                    )
                    sanwaEntities.add(sanwaEntity)
                }
            }
    }

    /**
     * Looks up the record by user and model and marks it unpaired; the update runs only when the
     * lookup succeeded and found a row, and nothing is reported to the UI.
     */
    fun clearPairingStatus(userId: Int, deviceModel: String) {
        viewModelScope.launch {
            var savedPairingDevice: LinkedDeviceEntity? = null
            val result = processCall {
                savedPairingDevice = devicesUseCase.findLinkedDevice(
                    userId,
                    deviceModel
                )
            }
            if (result is Resource.Success) {
                savedPairingDevice?.let {
                    it.pairing = PairingStatus.UN_PAIRING.status
                    devicesUseCase.updateLinkedDevice(it)
                }
            }
        }
    }

    /**
     * pairedDeviceExists is true only when the lookup succeeds and returns a row; a failed lookup
     * reports false, just as if no device were paired.
     */
    fun getParingDevice(userId: Int, selectDeviceModel: String) {
        viewModelScope.launch {
            val result = processCall {
                linkedDevice = devicesUseCase.findLinkedDevice(
                    userId,
                    selectDeviceModel
                )
            }
            if (result is Resource.Success) {
                pairedDeviceExists.value = linkedDevice != null
            } else {
                pairedDeviceExists.value = false
            }
        }
    }

    /**
     * saveResult is true only on Success with an insert count equal to the list size, e.g. 5
     * entities but 4 inserted gives false; a null count is treated as 0.
     */
    fun insertUpdateDeviceInfo(type: DeviceDataType, entities: ArrayList<*>) {
        viewModelScope.launch {
            val deviceResult = processCall {
                devicesUseCase.insertManyBloodGlucose(type, entities)
            }
            when (deviceResult) {
                is Resource.Success -> {
                    val insertCount = deviceResult.data ?: 0L
                    val saveCount = when (type) {
                        // Both branches give the size of the same list; the casts only match the
                        // declared type.
                        DeviceDataType.ArklayDataType -> (entities as List<ArklayBloodGlucoseEntity>).size
                        DeviceDataType.SanwaDataType -> (entities as List<SanwaBloodGlucoseEntity>).size
                    }

                    if (insertCount.toInt() != saveCount) {
                        Logger.log("### 機器連携で取得した[$type] 血糖値情報の保存に失敗 Save Count:[$insertCount] Entities Count:[$saveCount] ###")
                        saveResult.value = false
                    } else {
                        Logger.log("### 機器連携で取得した[$type] 血糖値情報の保存に成功 ###")
                        saveResult.value = true
                    }
                }
                else -> {
                    Logger.log("### 機器連携で取得した[$type] 血糖値情報の保存に失敗 ###")
                    saveResult.value = false
                }
            }
        }
    }

    /**
     * Uploads stored readings for one device. With isFailure fixed to true, the loadingEvent
     * toggles are skipped and true is passed to both list queries.
     */
    fun postBloodSugarsDeviceInfo(type: DeviceDataType, recordTime: Long, deviceName: String) {
        val isFailure = true
        viewModelScope.launch {
            if (isFailure.not()) loadingEvent.value = true

            val entityResult = processCall {
                when (type) {
                    DeviceDataType.ArklayDataType -> devicesUseCase.getArklayBloodGlucoseList(isFailure, recordTime, deviceName)
                    DeviceDataType.SanwaDataType -> devicesUseCase.getSanwaBloodGlucoseList(isFailure, recordTime, deviceName)
                }
            }

            when (entityResult) {
                is Resource.Success -> {
                    val entities = entityResult.data
                    val totalCount = entities?.count() ?: 0

                    // Posts progress 0 of totalCount before any upload so listeners learn the
                    // total first.
                    Bus.post(DeviceProgressEvent(totalCount, 0))

                    if (isFailure && !entities.isNullOrEmpty()) {
                        // The error resource id is set only when isFailure is true and rows were
                        // returned, before any of them is sent.
                        errorResId.value = 2131821091
                    }

                    // Each entity goes through fetchDeviceList, then a write-back with status 1,
                    // then fetchDeviceInfo and updateBloodGlucose. Any failed call ends the whole
                    // coroutine through return@launch, so later entities stay unsent and
                    // postFinished is false.
                    entities?.forEachIndexed { index, entity ->
                        val logResult = when (type) {
                            DeviceDataType.ArklayDataType -> apiCall { devicesUseCase.fetchDeviceList((entity as ArklayBloodGlucoseEntity).getBloodGlucoseJsonConvert()) }
                            DeviceDataType.SanwaDataType -> apiCall { devicesUseCase.fetchDeviceList((entity as SanwaBloodGlucoseEntity).getBloodGlucoseJsonConvert()) }
                        }
                        if (logResult is Resource.Success<*>) {
                            if(type == DeviceDataType.ArklayDataType) {
                                (entity as ArklayBloodGlucoseEntity).status = 1
                            } else if (type == DeviceDataType.SanwaDataType) {
                                (entity as SanwaBloodGlucoseEntity).status = 1
                            }
                            Logger.log("### 正常にログを送信できたのでDBに保存されている情報を更新:[" + entity + "] ###")
                            // The write-back runs inside processCall, and its result does not
                            // affect the loop.
                            processCall {
                                devicesUseCase.insertBloodGlucose(
                                    type,
                                    entity
                                )
                            }
                        }
                        else {
                            Logger.log("### 機器連携で取得した[$type]] 血糖値情報のログ送信に失敗 ###")
                            if (isFailure.not()) loadingEvent.value = false
                            postFinished.value = false
                            dispatchErrorResult(logResult)
                            return@launch
                        }

                        val vitals = when (type) {
                            DeviceDataType.ArklayDataType -> apiCall { devicesUseCase.fetchDeviceInfo((entity as ArklayBloodGlucoseEntity).getBloodGlucoseJsonConvert()) }
                            DeviceDataType.SanwaDataType -> apiCall { devicesUseCase.fetchDeviceInfo((entity as SanwaBloodGlucoseEntity).getBloodGlucoseJsonConvert()) }
                        }
                        if (vitals is Resource.Success<*>) {
                            processCall { devicesUseCase.updateBloodGlucose(type, entity) }
                            // Progress counts entities that finished both calls, e.g. after the
                            // third of 10 it posts (10, 3).
                            Bus.post(DeviceProgressEvent(totalCount, index + 1))
                        }
                        else {
                            Logger.log("### 機器連携で取得した[$type]] 血糖値情報のバイタル送信に失敗 ###")
                            if (isFailure.not()) loadingEvent.value = false
                            postFinished.value = false
                            dispatchErrorResult(vitals)
                            return@launch
                        }
                    }

                    // Reached only when every entity passed both calls, or when the list was null
                    // or empty.
                    if (isFailure.not()) loadingEvent.value = false
                    postFinished.value = true
                }

                else -> {
                    // A failed read of stored rows sends nothing and raises otherErrorEvent
                    // directly instead of going through dispatchErrorResult.
                    Logger.log("### 機器連携で取得した[$type]] 血糖値情報の取得に失敗 ###")
                    if (isFailure.not()) loadingEvent.value = false
                    postFinished.value = false
                    otherErrorEvent.value = true
                }
            }
        }
    }

    /**
     * Looks up the user's device by macAddress. A found record gets the new model, the pairing
     * status and updateAt; otherwise a new paired record is created with equal creation and update
     * timestamps and then reloaded by user and model.
     */
    fun savePairingDevice(userId: Int, deviceModel: String, macAddress: String) {
        viewModelScope.launch {
            processCall {
                linkedDevice = devicesUseCase.getLinkedDeviceByUser(
                    id = userId,
                    deviceName = macAddress
                )
            }

            val timestamp = System.currentTimeMillis()
            if (linkedDevice != null) {
                linkedDevice?.let {
                    it.deviceModel  = deviceModel
                    it.pairing = PairingStatus.PAIRING.status
                    it.updateAt = timestamp
                    devicesUseCase.updateLinkedDevice(it)
                }
            } else {
                val newDevice = LinkedDeviceEntity(
                    userId,
                    deviceModel,
                    macAddress,
                    PairingStatus.PAIRING.status,
                    0,
                    timestamp,
                    timestamp
                )

                devicesUseCase.updateLinkedDevice(newDevice)

                linkedDevice  = devicesUseCase.findLinkedDevice(
                    id = userId, deviceName = deviceModel)
            }

            // Copies the stored lastSeqNo into the shared ByteUtils.lastSeqNo whenever a record is
            // now held.
            linkedDevice?.also { device ->
                ByteUtils.lastSeqNo = device.lastSeqNo
            }
        }
    }

    /**
     * Stores the sequence number on the cached record and persists it; nothing happens when
     * linkedDevice is still null.
     */
    fun updateLastSeqNo(seqNo: Int, macAddress: String) {
        viewModelScope.launch {
            linkedDevice?.let { linkedDevice ->
                linkedDevice.lastSeqNo  = seqNo
                devicesUseCase.updateLinkedDevice(linkedDevice)
            }
        }
    }

    /**
     * Changes the pairing status on the cached record and saves it; with no record loaded, both
     * steps are skipped.
     */
    fun updatePairingStatus(macAddress: String, pairingStatus: PairingStatus) {
        viewModelScope.launch {
            linkedDevice?.pairing = pairingStatus.status
            linkedDevice?.also {
                devicesUseCase.updateLinkedDevice(it)
            }
        }
    }
}
