/*
 * Wraps a list of point rewards that defaults to empty and is Serializable.
 */
package jp.welvovan.karte.models.point

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class PointAddModel(
    val rewards: List<PointRewardsModel> = emptyList()
) : Serializable
