/*
 * Contract for device linking and blood glucose storage. Remote work comes back as unexecuted
 * Retrofit calls, while local reads and writes suspend. Glucose writes take an untyped payload,
 * and DeviceDataType says which reading type the payload is.
 */
package jp.welvovan.karte.domain.usecase.devices

import jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity
import jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity
import jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity
import jp.welvovan.karte.presentation.ui.devices.DevicesViewModel
import retrofit2.Call

interface DevicesUseCase {
  fun fetchDeviceList(userId: String): Call<Void>
  suspend fun updateLinkedDevice(linkedDevice: LinkedDeviceEntity)
  fun fetchDeviceInfo(deviceId: String): Call<Void>
  /**
   * The Int and the device name together pick out one linked device. A null result means no match.
   */
  suspend fun findLinkedDevice(id: Int, deviceName: String): LinkedDeviceEntity?
  suspend fun getArklayBloodGlucoseList(
    isAll: Boolean,
    currentShowDate: Long,
    deviceName: String
  ): List<ArklayBloodGlucoseEntity>?

  suspend fun insertBloodGlucose(deviceDataType: DevicesViewModel.DeviceDataType, results: Any)
  /**
   * Takes a batch of readings. The implementation below returns the latest stored timestamp after
   * the insert, which may be null.
   */
  suspend fun insertManyBloodGlucose(deviceDataType: DevicesViewModel.DeviceDataType, results: Any): Long?
  suspend fun getSanwaBloodGlucoseList(
    isAll: Boolean,
    currentShowDate: Long,
    deviceName: String
  ): List<SanwaBloodGlucoseEntity>?

  suspend fun getLinkedDeviceByUser(id: Int, deviceName: String): LinkedDeviceEntity?
  suspend fun updateBloodGlucose(deviceDataType: DevicesViewModel.DeviceDataType, currentData: Any)
}
