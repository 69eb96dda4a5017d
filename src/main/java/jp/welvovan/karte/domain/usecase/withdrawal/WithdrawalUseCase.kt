package jp.welvovan.karte.domain.usecase.withdrawal

import retrofit2.Call

interface WithdrawalUseCase {
    /**
     * May return null instead of a call, so callers must check before enqueueing.
     */
    fun requestWithdrawal(): Call<*>?
}
