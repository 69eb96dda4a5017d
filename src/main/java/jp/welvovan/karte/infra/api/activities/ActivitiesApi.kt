/*
 * Retrofit interface that posts a list of step records to the activities adjust endpoint as a
 * suspend call.
 */
package jp.welvovan.karte.infra.api.activities

import jp.welvovan.karte.models.activities.StepRequestModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ActivitiesApi {

    @POST("/api/v2/patient/activities/adjusts")
    suspend fun postAdjustActivities(@Body body: List<StepRequestModel>): Response<Void>
}
