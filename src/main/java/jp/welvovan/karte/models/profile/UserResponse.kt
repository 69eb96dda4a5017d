/*
 * Holds a user profile read from JSON; @SerializedName maps keys such as name_family and
 * name_given onto lastName and firstName.
 */
package jp.welvovan.karte.models.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Email, phone number and both timestamps may be null, while the other fields are declared
 * non-null.
 */
@Keep
data class UserResponse(
    @SerializedName("welvovan_user_id") val welvovanUserId: Int,
    val email: String?,
    val phoneno: String?,
    @SerializedName("name_family") val lastName: String,
    @SerializedName("name_given") val firstName: String,
    val birthday: String,
    val sex: Int,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("updated_at") val updatedAt: String?
)
