package jp.welvovan.karte.infra.api.patient

import jp.welvovan.karte.models.patient.PatientModel
import jp.welvovan.karte.models.patient.PatientRewardsBodyModel
import jp.welvovan.karte.models.patient.PatientRewardsModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface PatientApi {
    @GET("/api/v2/patient")
    fun getPatient(): Call<PatientModel>

    /**
     * Reads rewards with a POST, so the criteria travel in the request body rather than the URL.
     */
    @POST("/api/v2/patient/rewards/detail")
    fun getPatientRewards(
        @Body body: PatientRewardsBodyModel
    ): Call<PatientRewardsModel>

    /**
     * Awards the points due to the signed-in patient and answers today's rewards; the token travels
     * in the request headers, so no body is sent.
     */
    @POST("/api/v2/patient/rewards/add")
    fun addPoint(): Call<PatientRewardsModel>
}
