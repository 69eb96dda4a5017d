/*
 * Payment reply holding a url and its expiry_time, both kept as raw strings, which Gson maps from
 * the named JSON keys.
 */
package jp.welvovan.karte.models.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PaymentResponseModel(
        @SerializedName("url")
        var url: String,
        @SerializedName("expiry_time")
        var expiryTime: String) : Serializable {

    override fun toString(): String {
        return "PaymentResponseModel(url=$url, expiryTime=$expiryTime)"
    }

}
