/*
 * Payment reply with the same shape as PaymentResponseModel: a url and an expiry_time string,
 * mapped by Gson from those keys.
 */
package jp.welvovan.karte.models.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PaynowModel(
        @SerializedName("url")
        var url: String,
        @SerializedName("expiry_time")
        var expiryTime: String) : Serializable {

    override fun toString(): String {
        return "PaynowModel(url=$url, expiryTime=$expiryTime)"
    }

}
