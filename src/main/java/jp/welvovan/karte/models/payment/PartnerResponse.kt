/*
 * Holds a partner lookup reply. Gson maps is_existence to isExistence and the JSON id key to
 * partnerId, and toString prints both values.
 */
package jp.welvovan.karte.models.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PartnerResponse(
        @SerializedName("is_existence")
        var isExistence: Boolean,
        @SerializedName("id")
        var partnerId: String) : Serializable {


    override fun toString(): String {
        return "PartnerResponse(isExistence=$isExistence, partnerId=$partnerId)"
    }
}
