/*
 * Retrofit calls for the patient's disease records: list, add, update and delete by numeric id,
 * plus lookups of frequently chosen diseases, either all of them or filtered by a code.
 */
package jp.welvovan.karte.infra.api.diseases

import jp.welvovan.karte.models.diseases.DiseasesLevelResponse
import jp.welvovan.karte.models.diseases.DiseasesRegisterRequest
import jp.welvovan.karte.models.diseases.DiseasesResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface DiseasesApi {

    @GET("/api/v2/patient/diseases")
    fun getDiseases(): Call<List<DiseasesResponse>>

    @POST("/api/v2/patient/diseases")
    fun addDisease(@Body request: DiseasesRegisterRequest): Call<DiseasesResponse>

    /**
     * Update sends a full DiseasesRegisterRequest, the same body as add, to the record with this
     * id.
     */
    @PUT("/api/v2/patient/diseases/{id}")
    fun updateDisease(@Path("id") id: Int, @Body request: DiseasesRegisterRequest): Call<DiseasesResponse>

    /**
     * Call<Unit> means the response body is discarded rather than parsed.
     */
    @DELETE("/api/v2/patient/diseases/{id}")
    fun deleteDisease(@Path("id") id: Int): Call<Unit>

    @GET("/api/v2/diseases/often_select/{code}")
    fun getOftenSelectDiseasesByCode(@Path("code") code: String): Call<List<DiseasesLevelResponse>>

    @GET("/api/v2/diseases/often_select")
    fun getOftenSelectDiseases(): Call<List<DiseasesLevelResponse>>
}
