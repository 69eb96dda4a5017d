/*
 * Declares the payment endpoints, which sit under /api/v1 rather than v2. Partners are looked up
 * by an id string, and a payment is then posted to that partner's path. Each method returns an
 * unsent Retrofit Call.
 */
package jp.welvovan.karte.infra.api.payment

import jp.welvovan.karte.models.payment.PartnerResponse
import jp.welvovan.karte.models.payment.PaymentHistoryDataModel
import jp.welvovan.karte.models.payment.PaymentRequestBodyModel
import jp.welvovan.karte.models.payment.PaymentResponseModel
import jp.welvovan.karte.models.payment.PaynowModel
import jp.welvovan.karte.models.payment.ResistedModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PaymentApi {
    @GET("/api/v1/histories")
    fun getPaymentHistories(): Call<PaymentHistoryDataModel>

    @GET("/api/v1/resisted")
    fun getResisted(): Call<ResistedModel>

    @GET("/api/v1/partner/welvovan/{welvovan_id}")
    fun getPartner(@Path("welvovan_id") welvovanId: String): Call<PartnerResponse>

    @POST("/api/v1/partner/{partner_id}/payment")
    fun createPayment(
            @Path("partner_id") partnerId: String,
            @Body body: PaymentRequestBodyModel
    ): Call<PaymentResponseModel>

    /**
     * Retrofit writes the Boolean into the query as the text true or false.
     */
    @GET("/api/v1/paynow")
    fun getPaynow(@Query("dummy") isDummy: Boolean): Call<PaynowModel>
}
