/*
 * Describes one subject by major and minor codes and names, plus a separate code and name. The
 * fields are read from JSON under the annotated keys.
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class Subjects(@SerializedName("major_code") var majorCode : String,
                    @SerializedName("major_name") var majorName : String,
                    @SerializedName("minor_code") var minorCode : String,
                    @SerializedName("minor_name") var minorName : String,
                    var code : String,
                    var name : String) : Serializable
