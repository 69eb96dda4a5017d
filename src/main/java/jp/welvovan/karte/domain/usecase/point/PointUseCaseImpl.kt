/*
 * Gives the points screen the reward request and the patient fetch, both unexecuted Retrofit calls
 * from the patient repository. requestPoints leaves its body type open as Call<*>.
 */
package jp.welvovan.karte.domain.usecase.point

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.patient.PatientRepository
import jp.welvovan.karte.models.patient.PatientModel
import retrofit2.Call

class PointUseCaseImpl @Inject constructor(
    private val patientRepository: PatientRepository
) : PointUseCase {

    // The body is a PatientRewardsModel holding today's rewards.
    override fun requestPoints(): Call<*> = patientRepository.addPoint()

    override fun fetchPatient(): Call<PatientModel> = patientRepository.getPatient()
}
