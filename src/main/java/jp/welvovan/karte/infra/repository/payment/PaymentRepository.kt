/*
 * Declares the payment data contract: each method returns an unexecuted Retrofit Call, so no
 * request is sent until the caller runs execute or enqueue, and each Call runs only once.
 */
package jp.welvovan.karte.infra.repository.payment

import jp.welvovan.karte.models.payment.PartnerResponse
import jp.welvovan.karte.models.payment.PaymentHistoryDataModel
import jp.welvovan.karte.models.payment.PaymentRequestBodyModel
import jp.welvovan.karte.models.payment.PaymentResponseModel
import jp.welvovan.karte.models.payment.PaynowModel
import jp.welvovan.karte.models.payment.ResistedModel

import retrofit2.Call

interface PaymentRepository {
    fun getPaymentHistory(): Call<PaymentHistoryDataModel>
    fun getResisted(): Call<ResistedModel>
    fun getPartner(partnerId: String): Call<PartnerResponse>
    /**
     * Takes the partner id and request body separately.
     */
    fun requestPayment(
        partnerId: String,
        body: PaymentRequestBodyModel
    ): Call<PaymentResponseModel>
    fun getPaynow(): Call<PaynowModel>
}
