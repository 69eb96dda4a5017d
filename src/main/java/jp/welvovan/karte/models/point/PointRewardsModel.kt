/*
 * Describes one point reward; only point is required, and every text field defaults to null.
 */
package jp.welvovan.karte.models.point

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class PointRewardsModel (
    val service : String? = null,
    val action : String? = null,
    val point : Int,
    val date : String? = null,
    val description : String? = null
): Serializable
