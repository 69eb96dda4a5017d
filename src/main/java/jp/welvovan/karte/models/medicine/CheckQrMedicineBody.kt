/*
 * Gson maps codeType to the JSON key code_type, while code and name keep their property names.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CheckQrMedicineBody(
    @SerializedName("code_type")
    val codeType: Int,
    val code: String,
    val name: String,
)
