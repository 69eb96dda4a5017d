/*
 * Posts a ready-built request body to the vital log endpoint, returning a Retrofit call with no
 * response body.
 */
package jp.welvovan.karte.infra.api.devices

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 「どのデバイスから値が送信されたのか」のログを送信
 */
interface DevicesLogApi {

    @POST("/v1/addvitallog")
    fun addVitalLog(@Body vitalLogRequest: RequestBody):  retrofit2.Call<Void>
}
