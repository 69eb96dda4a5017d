/*
 * Declares two device-cooperation network calls, each returned as an unstarted Retrofit Call that
 * the caller must execute or enqueue.
 */
package jp.welvovan.karte.infra.repository.devices

import jp.welvovan.karte.models.devices.CooperationModel
import retrofit2.Call

interface DevicesCooperationStatusRepository {
    fun fetchCooperationStatus(deviceId: String): Call<Any>
    fun getCooperationList(): Call<List<CooperationModel>>
}
