/*
 * Retrofit calls for food records: post one, search a date range, upload a file as multipart, and
 * delete by date with a body. Keys for post and upload go as query parameters.
 */
package jp.welvovan.karte.infra.api.food

import jp.welvovan.karte.models.food.DeleteFoodsModel
import jp.welvovan.karte.models.food.FoodModel
import jp.welvovan.karte.models.food.FoodUpdateModel
import jp.welvovan.karte.models.food.FoodUploadResultModel
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface FoodApi {
    /**
     * The apikey goes in the query string, so it appears in the request URL.
     */
    @POST("/api/v2/patient/foods")
    fun postFood(
        @Query("apikey") apikey: String,
        @Body request: FoodUpdateModel
    ): Call<FoodUpdateModel>

    @GET("/api/v2/patient/foods/search/list/{fromDate}/{toDate}")
    fun searchFoods(
        @Path("fromDate") fromDate: String,
        @Path("toDate") toDate: String
    ): Call<List<FoodModel>>

    /**
     * The path has no version segment, unlike the others, and the access token rides as a query
     * parameter beside the file part.
     */
    @Multipart
    @POST("/api/patient/uploads/foods")
    fun uploadFoods(
        @Query("access_token") accessToken: String,
        @Part file: MultipartBody.Part
    ): Call<FoodUploadResultModel>

    @HTTP(method = "DELETE", path = "/api/v2/patient/foods/{deleteDate}", hasBody = true)
    fun deleteFoods(
        @Path("deleteDate") deleteDate: String,
        @Body request: DeleteFoodsModel
    ): Call<FoodUpdateModel>
}
