/*
 * Holds an error payload that Gson reads from snake_case JSON keys; every field defaults to null,
 * so absent keys stay null.
 */
package jp.welvovan.karte.models.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class ErrorModel(
    @SerializedName("error_code") val errorCode: Int? = null,
    @SerializedName("error_message") val errorMessage: String? = null,
    @SerializedName("error_element") val errorElement: List<Int>? = null
) : Serializable
