/*
 * Groups the weight and walking targets, either of which may be null.
 */
package jp.welvovan.karte.models.profile

import androidx.annotation.Keep

@Keep
data class TargetResponse(
    val weight            : WeightResponse?,
    val walking           : WalkingResponse?,
)
