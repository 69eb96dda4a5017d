/*
 * Carries out the devices contract by delegating to two injected repositories. DevicesRepository
 * supplies the Retrofit device calls, and WelvovanRepository handles linked devices and stored
 * blood glucose readings. Glucose methods branch on DeviceDataType and cast the untyped payload to
 * the Arklay or Sanwa entity, so the payload must match the type. List queries read the current
 * user id from the DatabaseHelper singleton on each call.
 */
package jp.welvovan.karte.domain.usecase.devices

import android.content.Context
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity
import jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity
import jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity
import jp.welvovan.karte.infra.repository.db.WelvovanRepository
import jp.welvovan.karte.infra.repository.devices.DevicesRepository
import jp.welvovan.karte.presentation.ui.devices.DevicesViewModel
import retrofit2.Call
import javax.inject.Inject

class DevicesUseCaseImpl @Inject constructor(
  val context: Context,
  val devicesRepository: DevicesRepository,
  val welvovanRepository: WelvovanRepository
): DevicesUseCase {
  override fun fetchDeviceList(userId: String): Call<Void> {
    return devicesRepository.deleteDevice(userId)
  }

  override suspend fun updateLinkedDevice(linkedDevice: LinkedDeviceEntity) {
    return welvovanRepository.saveLinkedDevice(linkedDevice)
  }

  override fun fetchDeviceInfo(deviceId: String): Call<Void> {
    return devicesRepository.linkDevice(deviceId)
  }

  override suspend fun findLinkedDevice(id: Int, deviceName: String): LinkedDeviceEntity? {
    return welvovanRepository.getLinkedDevice(id, deviceName)
  }

  override suspend fun getArklayBloodGlucoseList(
    isAll: Boolean,
    currentShowDate: Long,
    deviceName: String
  ): List<ArklayBloodGlucoseEntity> {
    // The user id is read fresh on each call, so results always follow the user stored in the
    // database at that moment.
    val db = DatabaseHelper.getInstance(context)
    // When isAll is true, deviceName is ignored and every reading for the shown date is returned.
    // Otherwise the readings are narrowed to that one device.
    return if (isAll) {
      welvovanRepository.getArklayBloodGlucosesForDay(
        currentShowDate,
        db.getUserId()
      )
    } else {
      welvovanRepository.getArklayBloodGlucosesByDevice(
        currentShowDate,
        deviceName,
        db.getUserId()
      )
    }
  }

  override suspend fun insertBloodGlucose(deviceDataType: DevicesViewModel.DeviceDataType, results: Any) {
    // The payload must be the entity that matches deviceDataType. A mismatch throws
    // ClassCastException.
    if (deviceDataType == DevicesViewModel.DeviceDataType.ArklayDataType) {
      welvovanRepository.insertArklayBloodGlucose(results as ArklayBloodGlucoseEntity)
    } else if (deviceDataType == DevicesViewModel.DeviceDataType.SanwaDataType) {
      welvovanRepository.insertSanwaBloodGlucose(results as SanwaBloodGlucoseEntity)
    }
  }

  /**
   * The when has no else branch, which proves that DeviceDataType has exactly these two cases. The
   * list cast is unchecked, so wrong element types only fail when results[0] is read. An empty
   * list throws IndexOutOfBoundsException after the insert has run. For example, inserting
   * readings A, B and C queries the latest timestamp using A's userId, deviceName and recordTime.
   */
  override suspend fun insertManyBloodGlucose(deviceDataType: DevicesViewModel.DeviceDataType, results: Any): Long? {
    return when (deviceDataType) {
      DevicesViewModel.DeviceDataType.ArklayDataType -> {
        welvovanRepository.insertArklayBloodGlucoses(results as List<ArklayBloodGlucoseEntity>)
        welvovanRepository.getLatestArklayTimestamp(
          results[0].userId,
          results[0].deviceName,
          results[0].recordTime
        )
      }
      DevicesViewModel.DeviceDataType.SanwaDataType -> {
        welvovanRepository.insertSanwaBloodGlucoses(results as List<SanwaBloodGlucoseEntity>)
        welvovanRepository.getLatestSanwaTimestamp(
          results[0].userId,
          results[0].deviceName,
          results[0].recordTime
        )
      }
    }
  }

  override suspend fun getSanwaBloodGlucoseList(
    isAll: Boolean,
    currentShowDate: Long,
    deviceName: String
  ): List<SanwaBloodGlucoseEntity>? {
    // This follows the Arklay list, except that isAll calls getSanwaBloodGlucoses rather than a
    // ForDay query.
    val db = DatabaseHelper.getInstance(context)
    return if (isAll) {
      welvovanRepository.getSanwaBloodGlucoses(
        currentShowDate,
        db.getUserId()
      )
    } else {
      welvovanRepository.getSanwaBloodGlucosesByDevice(
        currentShowDate, deviceName, db.getUserId()
      )
    }
  }

  /**
   * This calls the repository's findLinkedDevice, while findLinkedDevice above calls
   * getLinkedDevice. The two lookups reach different repository methods.
   */
  override suspend fun getLinkedDeviceByUser(id: Int, deviceName: String): LinkedDeviceEntity? {
    return welvovanRepository.findLinkedDevice(id, deviceName)
  }

  /**
   * The payload is cast to a nullable entity and then forced with !!. A null payload throws
   * NullPointerException, and a payload of the wrong type throws ClassCastException.
   */
  override suspend fun updateBloodGlucose(deviceDataType: DevicesViewModel.DeviceDataType, currentData: Any) {
    if (deviceDataType == DevicesViewModel.DeviceDataType.ArklayDataType) {
      welvovanRepository.updateArklayBloodGlucose((currentData as ArklayBloodGlucoseEntity?)!!)
    } else if (deviceDataType == DevicesViewModel.DeviceDataType.SanwaDataType) {
      welvovanRepository.updateSanwaBloodGlucose((currentData as SanwaBloodGlucoseEntity?)!!)
    }
  }
}
