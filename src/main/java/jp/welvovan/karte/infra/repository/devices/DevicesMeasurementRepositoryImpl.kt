/*
 * Posts readings and their device log, each given as JSON text and wrapped by jsonBody. Both
 * functions suspend until the API call returns. The result of that call is not handed back, so
 * callers learn of a failure only through a thrown exception.
 */
package jp.welvovan.karte.infra.repository.devices

import android.content.Context
import jp.welvovan.karte.infra.api.devices.DevicesMeasurementApi
import jp.welvovan.karte.infra.api.devices.DevicesMeasurementLogApi
import jp.welvovan.karte.infra.repository.jsonBody
import jp.welvovan.karte.network.ApiClientFactory
import util.DeviceIdProvider

/** Sends blood-pressure readings (a JSON text each) and their device log. */
class DevicesMeasurementRepositoryImpl(private val context: Context) : DevicesMeasurementRepository {

    private val measurementApi = ApiClientFactory.createApi(context, DevicesMeasurementApi::class.java)
    private val logApi = ApiClientFactory.createApi(context, DevicesMeasurementLogApi::class.java)

    override suspend fun syncMeasurements(deviceId: String) {
        measurementApi.adjustBloodPressures(jsonBody(deviceId))
    }

    override suspend fun sendMeasurements(customerId: String) {
        // The log post also names the device by the ID from DeviceIdProvider, read again on each
        // call.
        logApi.addVitalLog(DeviceIdProvider.getDeviceId(context), jsonBody(customerId))
    }
}
