/*
 * Retrofit calls that list the patient's linked device services and unlink one by its service
 * code.
 */
package jp.welvovan.karte.infra.api.devices

import jp.welvovan.karte.models.devices.CooperationModel
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * デバイス連携状況の取得・削除を定義
 */
interface DevicesCooperationStatusApi {

    @GET("/api/v2/patient/devices/cooperations")
    fun getCooperations(): Call<List<CooperationModel>>

    /**
     * Typed as Call<Any>, so the response body is not mapped to a model.
     */
    @DELETE("/api/v2/patient/devices/{serviceCode}")
    fun deleteDevice(@Path("serviceCode") serviceCode: String): Call<Any>
}
