/*
 * Exposes point and patient requests as Retrofit calls, and every other member is a default that
 * forwards to one of the two abstract methods.
 */
package jp.welvovan.karte.domain.usecase.point

import jp.welvovan.karte.models.patient.PatientModel
import jp.welvovan.karte.models.patient.PatientRewardsModel

import retrofit2.Call

interface PointUseCase {
    fun requestPoints(): Call<*>
    fun fetchPatient(): Call<PatientModel>
    // The names the food screen gives these calls
    fun getPatientRewards(): Call<PatientModel> = fetchPatient()
    fun patient(): Call<PatientModel> = fetchPatient()
    /**
     * requestPoints is declared as Call<*>, so addPoint narrows the same call to
     * Call<PatientRewardsModel> by an unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    fun addPoint(): Call<PatientRewardsModel> = requestPoints() as Call<PatientRewardsModel>
}
