/*
 * Maps the payment screens' requests onto the payment repository, each returned as an unexecuted
 * Retrofit call. Every method wraps exactly one repository call and keeps no state.
 */
package jp.welvovan.karte.domain.usecase.mypage.payment

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.payment.PaymentRepository
import jp.welvovan.karte.models.payment.PartnerResponse
import jp.welvovan.karte.models.payment.PaymentHistoryDataModel
import jp.welvovan.karte.models.payment.PaymentRequestBodyModel
import jp.welvovan.karte.models.payment.PaymentResponseModel
import jp.welvovan.karte.models.payment.PaynowModel
import jp.welvovan.karte.models.payment.ResistedModel
import retrofit2.Call

class PaymentUseCaseImpl @Inject constructor(
    private val paymentRepository: PaymentRepository
) : PaymentUseCase {
    // The payments made so far (each with its status).
    override fun getPaymentStatus(): Call<PaymentHistoryDataModel> = paymentRepository.getPaymentHistory()

    // Whether a card is registered.
    override fun getPaymentHistory(): Call<ResistedModel> = paymentRepository.getResisted()

    // The payment partner of a medical institution.
    override fun getPaymentDetail(id: String): Call<PartnerResponse> = paymentRepository.getPartner(id)

    /**
     * The id and the body go to the repository unchanged, and the answer is the payment response
     * model.
     */
    override fun requestPayment(id: String, body: PaymentRequestBodyModel): Call<PaymentResponseModel> =
        paymentRepository.requestPayment(id, body)

    /**
     * The PaynowModel answer is returned as it is.
     */
    override fun getPaymentMethods(): Call<PaynowModel> = paymentRepository.getPaynow()
}
