/*
 * Hands out the patient and version requests of their repositories as unexecuted Retrofit calls.
 * Each is cast to a call with a nullable body, so a caller must allow for an empty answer.
 */
package jp.welvovan.karte.domain.usecase.base

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.patient.PatientRepository
import jp.welvovan.karte.infra.repository.version.VersionRepository
import jp.welvovan.karte.models.patient.PatientModel
import jp.welvovan.karte.models.version.VersionModel
import retrofit2.Call

@Suppress("UNCHECKED_CAST")
class BaseUseCaseImpl @Inject constructor(
    private val patientRepository: PatientRepository,
    private val versionRepository: VersionRepository
) : BaseUseCase {
    override fun getPatient(): Call<PatientModel?> = patientRepository.getPatient() as Call<PatientModel?>

    override fun getVersion(): Call<VersionModel?> = versionRepository.getVersion() as Call<VersionModel?>
}
