/*
 * Holds pagination counters; the JSON keys must match the property names, since none carries a
 * SerializedName.
 */
package jp.welvovan.karte.models.common

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PageModel(
    val count: Int,
    val offset: Int,
    val page: Int,
    val size: Int,
    val total: Int
) : Serializable
