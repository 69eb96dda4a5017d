/*
 * Pairs a list of point rewards with its paging details; either is null when the payload omits it.
 */
package jp.welvovan.karte.models.patient

import androidx.annotation.Keep
import java.io.Serializable
import jp.welvovan.karte.models.common.PageModel
import jp.welvovan.karte.models.point.PointRewardsModel

@Keep
data class PatientRewardsModel(
    val page: PageModel? = null,
    val rewards: List<PointRewardsModel>? = null
) : Serializable {
}
