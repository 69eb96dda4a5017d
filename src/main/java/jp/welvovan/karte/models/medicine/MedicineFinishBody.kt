/*
 * Gson reads end_reason as an integer; endReasonOtherText defaults to null when no other text is
 * given.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MedicineFinishBody(
    @SerializedName("end_reason")
    val endReason: Int,
    @SerializedName("end_reason_other_text")
    val endReasonOtherText: String? = null,
)
