/*
 * Posts a withdrawal request, with the token in a custom header and no response body parsed.
 */
package jp.welvovan.karte.infra.api.withdrawal

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface WithdrawalApi {
    @POST("/v1/withdrawal")
    fun withdraw(
        @Header("X-WLB-Authorization") accessToken: String,
        @Body body: WithdrawalRequest
    ): Call<Void>
}
