package jp.welvovan.karte.models.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * New User Register Response Model
 * @property welvovanUserId The ID of the user created
 * @property registrationStatus The user register response result.
 */
@Keep
data class NewRegisterResponseModel(
        @SerializedName("welvovan_user_id")
        val welvovanUserId: Int?,
        @SerializedName("registration_status")
        val registrationStatus: Int?
)
