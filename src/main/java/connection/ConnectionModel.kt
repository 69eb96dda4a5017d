package connection

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Tokens that POST /api/v2/patient/loginas/{accessToken} returns (Docomo sign-in). */
@Keep
data class ConnectionModel(
    @SerializedName("token_type") val tokenType: String?,
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("expires_in") val expiresIn: Int?,
    @SerializedName("refresh_token") val refreshToken: String?
)
