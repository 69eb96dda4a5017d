/*
 * Declares the endpoints that add, search, update and delete sleep records. Existing records are
 * addressed by a date segment followed by an id segment, and both are strings.
 */
package jp.welvovan.karte.infra.api.sleep

import jp.welvovan.karte.models.sleep.SleepAddUpdateModel
import jp.welvovan.karte.models.sleep.SleepModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SleepApi {
    @POST("/api/v2/patient/sleeps")
    fun addSleep(
            @Body body: SleepAddUpdateModel
    ): Call<SleepModel>

    @GET("/api/v2/patient/sleeps/search")
    fun searchSleeps(
            @Query("date1") fromDate: String,
            @Query("date2") toDate: String
    ): Call<List<SleepModel>>

    /**
     * id is declared before date, though the path puts date first. Retrofit binds them by name, so
     * the order of the parameters does not matter.
     */
    @PUT("/api/v2/patient/sleeps/{date}/{id}")
    fun updateSleep(
            @Path("id") id: String,
            @Path("date") date: String,
            @Body body: SleepAddUpdateModel
    ): Call<SleepModel>

    @DELETE("/api/v2/patient/sleeps/{date}/{id}")
    fun deleteSleep(
            @Path("id") id: String,
            @Path("date") date: String
    ): Call<SleepModel>
}
