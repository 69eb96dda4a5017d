/*
 * Posts a ready-built blood sugar body to a v1 vitals endpoint, unlike the v2 paths used
 * elsewhere.
 */
package jp.welvovan.karte.infra.api.devices

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 連携した外部デバイスから値が送信された後、
 * 測定値(血糖値)を送信
 */
interface DevicesViatalApi {

    @POST("/api/v1/patient/vitals/blood_sugars")
    fun postBloodSugars(@Body requestBody: RequestBody): retrofit2.Call<Void>

}
