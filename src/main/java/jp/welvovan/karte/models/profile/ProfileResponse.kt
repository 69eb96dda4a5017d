/*
 * Holds a profile as returned in responses, with Gson mapping the snake_case timestamp keys onto
 * camelCase fields.
 */
package jp.welvovan.karte.models.profile

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Target and both timestamps are declared nullable, while user is not.
 */
@Keep
data class ProfileResponse(
    val id                : Int,
    val height            : Float,
    val weight            : Float,
    val target            : TargetResponse?,
    val user              : UserResponse,

    @SerializedName("recorded_at")
    val recordedAt        : String?,

    @SerializedName("cooperated_at")
    val cooperatedAt      : String?,
)
