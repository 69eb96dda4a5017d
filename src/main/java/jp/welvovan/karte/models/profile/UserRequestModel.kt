/*
 * Carries the user's name, birthday and sex for requests, serializing the names under name_family
 * and name_given.
 */
package jp.welvovan.karte.models.profile

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UserRequestModel(
    @SerializedName("name_family")
    var lastName   : String,

    @SerializedName("name_given")
    var firstName  : String,
    var birthday  : String,
    var sex       : Int
)
