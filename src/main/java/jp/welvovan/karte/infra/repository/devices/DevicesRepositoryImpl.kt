/*
 * Builds the two Retrofit calls for a linked glucose meter, one for the device log and one for the
 * readings, each from a JSON text passed as customerId. The calls are not started here: the caller
 * runs them in order, and the class keeps no state between them.
 */
package jp.welvovan.karte.infra.repository.devices

import android.content.Context
import jp.welvovan.karte.infra.api.devices.DevicesLogApi
import jp.welvovan.karte.infra.api.devices.DevicesViatalApi
import jp.welvovan.karte.infra.repository.jsonBody
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

/** Sends a linked glucose meter's readings (a JSON text) and the log of the device they came from. */
class DevicesRepositoryImpl(context: Context) : DevicesRepository {

    private val vitalApi = ApiClientFactory.createApi(context, DevicesViatalApi::class.java)
    private val logApi = ApiClientFactory.createApi(context, DevicesLogApi::class.java)

    /** The device log, sent first (DevicesUseCase.fetchDeviceList). */
    override fun deleteDevice(customerId: String): Call<Void> = logApi.addVitalLog(jsonBody(customerId))

    /** The readings, sent once the log is in (DevicesUseCase.fetchDeviceInfo). */
    override fun linkDevice(customerId: String): Call<Void> = vitalApi.postBloodSugars(jsonBody(customerId))
}
