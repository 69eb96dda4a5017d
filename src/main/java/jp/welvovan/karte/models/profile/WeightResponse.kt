/*
 * Pairs a configured date and weight with a target date and weight, each taken from a snake_case
 * JSON key and each nullable.
 */
package jp.welvovan.karte.models.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WeightResponse(
    @SerializedName("config_date") val configDate: String?,
    @SerializedName("target_date") val targetDate: String?,
    @SerializedName("config_weight") val configWeight: Float?,
    @SerializedName("target_weight") val targetWeight: Float?
)
