package jp.welvovan.karte.domain.usecase.mypage.payment

import jp.welvovan.karte.models.payment.PartnerResponse
import jp.welvovan.karte.models.payment.PaymentHistoryDataModel
import jp.welvovan.karte.models.payment.PaymentRequestBodyModel
import jp.welvovan.karte.models.payment.PaymentResponseModel
import jp.welvovan.karte.models.payment.PaynowModel
import jp.welvovan.karte.models.payment.ResistedModel

import retrofit2.Call

/**
 * 決済関連画面
 */
interface PaymentUseCase {

    // 決済状態の取得
    fun getPaymentStatus(): Call<PaymentHistoryDataModel>

    // 決済履歴の取得
    fun getPaymentHistory(): Call<ResistedModel>

    // 決済履歴および決済状態の取得
    fun getPaymentDetail(id: String): Call<PartnerResponse>

    // 決済の申請
    fun requestPayment(id: String, body: PaymentRequestBodyModel): Call<PaymentResponseModel>

    // 支払い方法の取得
    fun getPaymentMethods(): Call<PaynowModel>


}
