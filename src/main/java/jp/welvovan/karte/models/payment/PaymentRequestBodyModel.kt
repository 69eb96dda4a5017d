/*
 * Request body for a payment, holding the amount as an Int and an is_dummy flag that defaults to
 * false when not given.
 */
package jp.welvovan.karte.models.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PaymentRequestBodyModel(
        var ammount: Int,
        @SerializedName("is_dummy")
        var isDummy: Boolean = false) : Serializable {
    override fun toString(): String {
        return "PaymentRequestBodyModel(ammount=$ammount, isDummy=$isDummy)"
    }

}
