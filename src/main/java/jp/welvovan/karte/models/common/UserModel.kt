/*
 * Holds a user record mapped from snake_case JSON; only the user id is non-null, birthday and sex
 * may be omitted, and both timestamps are reassignable.
 */
package jp.welvovan.karte.models.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class UserModel(
    @SerializedName("welvovan_user_id") val welvovanUserId: String,
    val email: String?,
    val phoneno: String?,
    @SerializedName("name_family") val nameFamily: String?,
    @SerializedName("name_given") val nameGiven: String?,
    val birthday: String? = null,
    val sex: Int? = null,
    @SerializedName("created_at") var createdAt: String?,
    @SerializedName("updated_at") var updatedAt: String?
) : Serializable
