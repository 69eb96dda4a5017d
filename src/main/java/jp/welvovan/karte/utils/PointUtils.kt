/*
 * Groups the listener interfaces, data models and Retrofit service interfaces used to fetch reward
 * point details and patient information.
 */
package jp.welvovan.karte.utils

import androidx.annotation.Keep
import common.RewardDetailResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class PointUtils {
    interface PointPatientInfoListener{
        fun onSuccess()
        fun onFailed()
        fun onCanceled()
    }

    @Keep
    data class PointRef(
            val service: String,
            val action: String,
            val point: Int,
            val date: String,
            val description: String
    )

    interface PointRefListener {
        fun onSuccess()
        fun onFailed()
        fun onCanceled()
    }

    @Keep
    data class PageInfo(
            val count: Int,
            val offset: Int,
            val page: Int,
            val size: Int,
            val total: Int
    )

    @Keep
    data class PointRefRequest(
            val service: String,
            val action: String,
            val start_date: String,
            val end_date: String,
            val search: String,
            val page: Int,
            val size: Int,
            val access_token: String
    )

    interface PointRefService {
        /**
         * The whole request object is sent as the POST body, with the access token inside it.
         */
        @POST("/api/v2/patient/rewards/detail")
        fun fetchRewardDetail(@Body body: PointRefRequest): Call<RewardDetailResponse>
    }
    interface PointPatientInfoService {
        /**
         * Here the token is a query parameter, and the response type Any leaves the shape of the
         * result to the caller.
         */
        @GET("/api/v2/patient")
        fun fetchPatientInfo(@Query("access_token") access_token: String): Call<Any>
    }
}
