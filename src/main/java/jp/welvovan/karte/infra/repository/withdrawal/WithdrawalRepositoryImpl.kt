/*
 * Sends the withdrawal request as an unsent Retrofit Call. The stored access token from
 * accessToken and the app's package name go in as arguments, the same request
 * PatientRepositoryImpl.deletePatient builds.
 */
package jp.welvovan.karte.infra.repository.withdrawal

import android.content.Context
import jp.welvovan.karte.infra.api.withdrawal.WithdrawalApi
import jp.welvovan.karte.infra.api.withdrawal.WithdrawalRequest
import jp.welvovan.karte.infra.repository.accessToken
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class WithdrawalRepositoryImpl(private val context: Context) : WithdrawalRepository {

    private val api = ApiClientFactory.createApi(context, WithdrawalApi::class.java)

    // The app is named by its package.
    override fun withdraw(): Call<Void> = api.withdraw(accessToken(context), WithdrawalRequest(context.packageName))
}
