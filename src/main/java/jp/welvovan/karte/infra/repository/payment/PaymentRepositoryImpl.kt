/*
 * Exposes PaymentApi calls as unsent Retrofit Calls: payment history, the registered state,
 * partner lookup, creating a payment and the pay-now page. The client comes from createApi on the
 * host mapped to PaymentApi.
 */
package jp.welvovan.karte.infra.repository.payment

import android.content.Context
import jp.welvovan.karte.infra.api.payment.PaymentApi
import jp.welvovan.karte.models.payment.PartnerResponse
import jp.welvovan.karte.models.payment.PaymentHistoryDataModel
import jp.welvovan.karte.models.payment.PaymentRequestBodyModel
import jp.welvovan.karte.models.payment.PaymentResponseModel
import jp.welvovan.karte.models.payment.PaynowModel
import jp.welvovan.karte.models.payment.ResistedModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class PaymentRepositoryImpl(context: Context) : PaymentRepository {

    private val api = ApiClientFactory.createApi(context, PaymentApi::class.java)

    override fun getPaymentHistory(): Call<PaymentHistoryDataModel> = api.getPaymentHistories()

    override fun getResisted(): Call<ResistedModel> = api.getResisted()

    // partnerId is the institution's facility code.
    override fun getPartner(partnerId: String): Call<PartnerResponse> = api.getPartner(partnerId)

    /**
     * partnerId and body go to createPayment unchanged; the answer is parsed as
     * PaymentResponseModel.
     */
    override fun requestPayment(partnerId: String, body: PaymentRequestBodyModel): Call<PaymentResponseModel> =
        api.createPayment(partnerId, body)

    // A real (not dummy) payment page.
    override fun getPaynow(): Call<PaynowModel> = api.getPaynow(false)
}
