/*
 * Forwards the withdrawal request to the injected WithdrawalRepository and returns its Retrofit
 * Call unchanged; it adds no logic of its own, so the caller must execute or enqueue that Call.
 */
package jp.welvovan.karte.domain.usecase.withdrawal

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.withdrawal.WithdrawalRepository
import retrofit2.Call

class WithdrawalUseCaseImpl @Inject constructor(
    private val withdrawalRepository: WithdrawalRepository
) : WithdrawalUseCase {
    override fun requestWithdrawal(): Call<Void> = withdrawalRepository.withdraw()
}
