/*
 * Retrofit calls for joining a partner group: fetch the group by its code, validate the patient
 * data, then add the patient.
 */
package jp.welvovan.karte.infra.api.disclosure

import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 患者情報登録
 */
interface DisclosureApi {

    @GET("/api/v2/patient/partners/groups/{groupcode}")
    fun getPartnerGroup(@Path("groupcode") groupCode: String): retrofit2.Call<DisclosureModel>

    /**
     * Takes the same model as addPatients, so one request object can be checked first and then
     * submitted unchanged.
     */
    @POST("/api/v2/patient/groups/patients/validate")
    fun validatePatients(@Body requestBody: ValidateDisclosureModel): retrofit2.Call<Void>

    @POST("/api/v2/patient/groups/patients")
    fun addPatients(@Body requestBody: ValidateDisclosureModel): retrofit2.Call<Void>

}
