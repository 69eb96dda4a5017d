package jp.welvovan.karte.domain.usecase.mypage.payment

import jp.welvovan.karte.models.payment.PaymentRequestBodyModel

import retrofit2.Call

/**
 * 決済関連画面
 */
interface PaymentUseCase {

    // 決済状態の取得
    fun getPaymentStatus(): Call<*>?

    // 決済履歴の取得
    fun getPaymentHistory(): Call<*>?

    // 決済履歴および決済状態の取得
    fun getPaymentDetail(id: String): Call<*>?

    // 決済の申請
    fun requestPayment(id: String, body: PaymentRequestBodyModel): Call<*>?

    // 支払い方法の取得
    fun getPaymentMethods(): Call<*>?


}
