package jp.welvovan.karte.models.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * New User Register Request Model
 * @property email The user email address.
 * @property phoneno The user phone number.
 * @property password The user password.
 * @property nameFamily The family name of the user.
 * @property nameGiven The given name of the user.
 * @property sex The user sex value.
 * @property birthday The user date of birth.
 */
@Keep
data class NewUserRegisterRequestModel(
                 val email: String?,
                 val phoneno: String?,
                 val password: String?,
    @SerializedName("name_family")
    val nameFamily: String?,
    @SerializedName("name_given")
    val nameGiven: String?,
                 val sex: Int?,
                 val birthday: String?
)
