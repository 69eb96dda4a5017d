package jp.welvovan.karte.domain.usecase.point

import jp.welvovan.karte.models.patient.PatientModel

import retrofit2.Call

interface PointUseCase {
    /**
     * The call has no fixed body type, so callers cannot read a typed result from it.
     */
    fun requestPoints(): Call<*>
    fun fetchPatient(): Call<PatientModel>
}
