/*
 * Describes one disease record that Gson builds from JSON, matching snake_case keys to Kotlin
 * properties through SerializedName.
 */
package jp.welvovan.karte.models.diseases

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from renaming or removing this class and its members, which Gson reads
 * by reflection. Start and end dates come as separate year and month values, and those, the memo
 * and the level-4 category code may be null.
 */
@Keep
data class DiseasesResponse(
    val id: Int,
    @SerializedName("disease_name") val diseaseName: String,
    @SerializedName("disease_status") val diseaseStatus: Int,
    @SerializedName("disease_start_year") val diseaseStartYear: Int?,
    @SerializedName("disease_start_month") val diseaseStartMonth: Int?,
    @SerializedName("disease_end_year") val diseaseEndYear: Int?,
    @SerializedName("disease_end_month") val diseaseEndMonth: Int?,
    val memo: String?,
    @SerializedName("disease_level1_category_code") val diseaseLevel1CategoryCode: String,
    @SerializedName("disease_level2_category_code") val diseaseLevel2CategoryCode: String,
    @SerializedName("disease_level3_category_code") val diseaseLevel3CategoryCode: String,
    @SerializedName("disease_level4_category_code") val diseaseLevel4CategoryCode: String?
)
