/*
 * Suspend call that posts a ready-built blood pressure body to the adjust endpoint; a non-2xx
 * response throws an HttpException.
 */
package jp.welvovan.karte.infra.api.devices

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * デバイス・測定値
 * 連携したデバイスの測定値(血圧)を送信
 */
interface DevicesMeasurementApi {

    @POST("/api/v2/patient/vitals/blood_pressures/adjust")
    suspend fun adjustBloodPressures(@Body requestBody: RequestBody)
}
