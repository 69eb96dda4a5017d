/*
 * Wraps the list of payment history entries found under the data key; the list stays null when
 * that key is absent.
 */
package jp.welvovan.karte.models.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PaymentHistoryDataModel(
        @SerializedName("data")
        var data: List<PaymentHistoryModel>?
) : Serializable {
    override fun toString(): String {
        return "PaymentHistoryDataModel(data=$data)"
    }
}
