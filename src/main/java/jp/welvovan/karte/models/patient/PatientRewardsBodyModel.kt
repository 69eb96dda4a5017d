/*
 * Groups the parameters of a paged, date-bounded search: service, action, search text, page, size
 * and an access token. Gson writes three of these fields under the snake_case keys start_date,
 * end_date and access_token.
 */
package jp.welvovan.karte.models.patient

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class PatientRewardsBodyModel(

    val service: String,
    val action: String,
    @SerializedName("start_date") val startDate: String,
    @SerializedName("end_date") val endDate: String,
    val search: String,
    val page: Int,
    val size: Int,
    @SerializedName("access_token") val accessToken: kotlin.String
    
) : Serializable{
}
