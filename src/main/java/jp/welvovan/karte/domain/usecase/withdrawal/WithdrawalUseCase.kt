/*
 * Declares one withdrawal request whose Retrofit call carries no response body.
 */
package jp.welvovan.karte.domain.usecase.withdrawal

import retrofit2.Call

interface WithdrawalUseCase {
    fun requestWithdrawal(): Call<Void>
}
