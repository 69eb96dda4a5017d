/*
 * Wraps the single is_resisted flag from a JSON reply, which Gson maps into isResisted and
 * toString prints.
 */
package jp.welvovan.karte.models.payment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class ResistedModel(
        @SerializedName("is_resisted")
        var isResisted: Boolean) : Serializable {
    override fun toString(): String {
        return "ResistedModel(isResisted=$isResisted)"
    }

}
