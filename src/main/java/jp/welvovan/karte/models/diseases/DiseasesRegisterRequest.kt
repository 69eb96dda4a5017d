/*
 * Carries the fields that Gson turns into a JSON body for registering a disease, writing each
 * property under its snake_case key.
 */
package jp.welvovan.karte.models.diseases

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only the status and the level-3 category code are non-null. The start and end year and month,
 * the memo and the level-4 code may be null, and Gson leaves null fields out of its output by
 * default.
 */
@Keep
data class DiseasesRegisterRequest(
    @SerializedName("disease_status")
    val diseaseStatus: Int,
    @SerializedName("disease_start_year")
    val diseaseStartYear: Int?,
    @SerializedName("disease_start_month")
    val diseaseStartMonth: Int?,
    @SerializedName("disease_end_year")
    val diseaseEndYear: Int?,
    @SerializedName("disease_end_month")
    val diseaseEndMonth: Int?,
    val memo: String?,
    @SerializedName("disease_level3_category_code")
    val diseaseLevel3CategoryCode: String,
    @SerializedName("disease_level4_category_code")
    val diseaseLevel4CategoryCode: String?)
