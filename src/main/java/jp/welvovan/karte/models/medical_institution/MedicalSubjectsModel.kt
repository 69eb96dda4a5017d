/*
 * Carries one medical subject mapped from snake_case JSON keys, plus a selection flag.
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class MedicalSubjectsModel(
    var code: String = "",
    var name: String,
    @SerializedName("parent_code") var parentCode: String = "",
    @SerializedName("sort_no") var sortNo: Int,
    @SerializedName("all_flag") var isAll: Int
) : Serializable {
    /**
     * Declared in the class body, so equals, hashCode and copy ignore it.
     */
    var selected = false

    fun isSelected(): Boolean = selected
}
