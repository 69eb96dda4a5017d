/*
 * Pairs a string value with its data type, which is read from JSON key "data_type".
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class SubscriptionItem(var value : String, @SerializedName("data_type") var dataType : String
) : Serializable
