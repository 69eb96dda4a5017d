/*
 * Holds one disease category entry that Gson fills from JSON, reading snake_case keys into
 * camelCase properties.
 */
package jp.welvovan.karte.models.diseases

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DiseasesLevelResponse(
    val name: String,
    @SerializedName("category_code")
    val categoryCode: String,
    @SerializedName("lower_flag")
    val lowerFlag: Int,
    @SerializedName("sort_no")
    val sortNo: Int,
    val level: Int)
