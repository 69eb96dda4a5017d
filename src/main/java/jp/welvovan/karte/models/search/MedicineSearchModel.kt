/*
 * Holds one medicine search response: the keyword searched, the total and returned counts, and the
 * result rows.
 */
package jp.welvovan.karte.models.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The results property is nullable, so callers must handle null as well as an empty list.
 */
@Keep
data class MedicineSearchModel (
    val keyword: String,
    @SerializedName("total_count") val totalCount: Int,
    @SerializedName("result_count") val resultCount: Int,
    val results: List<MedicineSearchResultModel>? = listOf()
) : Serializable
