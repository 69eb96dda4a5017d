/*
 * Suspend call that posts a vital log body to the same path as DevicesLogApi, adding a device UUID
 * header and a JSON Accept header.
 */
package jp.welvovan.karte.infra.api.devices

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface DevicesMeasurementLogApi {

    @Headers("Accept: application/json")
    @POST("/v1/addvitallog")
    suspend fun addVitalLog(
        @Header("UUID") deviceUUID: String,
        @Body body: RequestBody
    )
}
