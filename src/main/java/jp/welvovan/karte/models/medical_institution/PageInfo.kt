/*
 * Holds the paging figures of a returned list, mapping snake_case JSON keys such as pickup_count
 * onto camelCase fields for Gson.
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PageInfo(
    var page: Int,
    var size: Int,
    @SerializedName("pickup_count") var pickupCount: Int,
    @SerializedName("general_count") var generalCount: Int,
    var count: Int,
    var total: Int,
    var offset: Int
) : Serializable
