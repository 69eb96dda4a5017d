/*
 * Carries one step count from the step_count JSON key, which may be null.
 */
package jp.welvovan.karte.models.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WalkingResponse(
    @SerializedName("step_count") val stepCount: Int?
)
