/*
 * Describes one disease search hit from JSON: the matched name, level one to three names, level
 * three and four category codes, and its level.
 */
package jp.welvovan.karte.models.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets Java serialization write the whole object; the name and keyword hit flags
 * arrive as Int, not Boolean.
 */
@Keep
data class DiseasesSearchResultModel(
    val name: String,
    @SerializedName("disease_level1_name") val diseaseLevel1Name: String,
    @SerializedName("disease_level2_name") val diseaseLevel2Name: String,
    @SerializedName("disease_level3_name") val diseaseLevel3Name: String,
    @SerializedName("disease_level3_category_code") val diseaseLevel3CategoryCode: String,
    @SerializedName("disease_level4_category_code") val diseaseLevel4CategoryCode: String,
    val level: Int,
    @SerializedName("is_name_hit") val isNameHit: Int,
    @SerializedName("is_keyword_hit") val isKeywordHit: Int,
) : Serializable
