/*
 * Fetches the patient record with the access token passed in the query string instead of in
 * headers.
 */
package jp.welvovan.karte.infra.api.patient

import jp.welvovan.karte.models.patient.PatientModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PatientForDocomoApi {
    @GET("/api/v2/patient")
    fun getPatient(
        @Query("access_token") accessToken: String
    ): Call<PatientModel>
}
