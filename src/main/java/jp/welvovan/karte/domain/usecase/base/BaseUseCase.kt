/*
 * Contract returning unexecuted Retrofit calls for the patient and version models.
 */
package jp.welvovan.karte.domain.usecase.base

import jp.welvovan.karte.models.patient.PatientModel
import jp.welvovan.karte.models.version.VersionModel
import retrofit2.Call

interface BaseUseCase {
    fun getPatient(): Call<PatientModel?>
    fun getVersion(): Call<VersionModel?>
}
