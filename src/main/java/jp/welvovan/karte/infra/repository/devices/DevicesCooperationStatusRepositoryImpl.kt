/*
 * Exposes the device-link API as Retrofit calls that have not been started: one ends a service
 * link by its code, and the other lists the current links. Nothing is sent until the caller
 * executes or enqueues the returned call.
 */
package jp.welvovan.karte.infra.repository.devices

import android.content.Context
import jp.welvovan.karte.infra.api.devices.DevicesCooperationStatusApi
import jp.welvovan.karte.models.devices.CooperationModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class DevicesCooperationStatusRepositoryImpl(context: Context) : DevicesCooperationStatusRepository {

    private val api = ApiClientFactory.createApi(context, DevicesCooperationStatusApi::class.java)

    // Ends the link of the service that deviceId (its service code) names.
    override fun fetchCooperationStatus(deviceId: String): Call<Any> = api.deleteDevice(deviceId)

    override fun getCooperationList(): Call<List<CooperationModel>> = api.getCooperations()
}
