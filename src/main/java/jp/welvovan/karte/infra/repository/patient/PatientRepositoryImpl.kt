/*
 * Gives patient-account requests as unsent Retrofit Calls using three api clients: the main
 * patient api, a second patient api for lookup by id, and the withdrawal api. Account deletion
 * goes through the withdrawal api, which is given the stored access token and the app's package
 * name as explicit arguments.
 */
package jp.welvovan.karte.infra.repository.patient

import android.content.Context
import jp.welvovan.karte.infra.api.patient.PatientApi
import jp.welvovan.karte.infra.api.patient.PatientForDocomoApi
import jp.welvovan.karte.infra.api.withdrawal.WithdrawalApi
import jp.welvovan.karte.infra.api.withdrawal.WithdrawalRequest
import jp.welvovan.karte.infra.repository.accessToken
import jp.welvovan.karte.models.patient.PatientModel
import jp.welvovan.karte.models.patient.PatientRewardsModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class PatientRepositoryImpl(private val context: Context) : PatientRepository {

    /**
     * Each client is built once per repository instance, on the host getBaseUrl gives its
     * interface.
     */
    private val api = ApiClientFactory.createApi(context, PatientApi::class.java)
    private val docomoApi = ApiClientFactory.createApi(context, PatientForDocomoApi::class.java)
    private val withdrawalApi = ApiClientFactory.createApi(context, WithdrawalApi::class.java)

    override fun getPatient(): Call<PatientModel> = api.getPatient()

    // The account is deleted by the withdrawal service.
    override fun deletePatient(): Call<*> =
        withdrawalApi.withdraw(accessToken(context), WithdrawalRequest(context.packageName))

    // id is the access token that the Docomo sign-in gave.
    override fun getPatientById(id: String): Call<PatientModel> = docomoApi.getPatient(id)

    override fun addPoint(): Call<PatientRewardsModel> = api.addPoint()
}
