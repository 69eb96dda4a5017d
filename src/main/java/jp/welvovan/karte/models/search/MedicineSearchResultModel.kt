/*
 * Describes one medicine matched by a search, with snake_case JSON keys mapped onto camelCase
 * properties through SerializedName.
 */
package jp.welvovan.karte.models.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class MedicineSearchResultModel (
    val id: String,
    @SerializedName("recp_id") val recpId: String,
    @SerializedName("ym_id") val ymId: String,
    @SerializedName("pharm_name") val pharmName: String,
    @SerializedName("pharm_read") val pharmRead: String,
    @SerializedName("common_name") val commonName: String,
    @SerializedName("medic_name") val medicName: String,
    val maker: String,
    @SerializedName("generic_flag") val genericFlag: String,
    @SerializedName("generic_exist_flag") val genericExistFlag: String,
    @SerializedName("generic_link_code") val genericLinkCode: String,
    @SerializedName("trans_measures") val transMeasures: String
) : Serializable
