/*
 * Immutable event value that reports progress as a completed count out of a maximum.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep

@Keep
data class DeviceProgressEvent(
    val maxValue: Int,
    val completeValue: Int
)
