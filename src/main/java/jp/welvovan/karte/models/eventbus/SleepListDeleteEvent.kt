/*
 * Serializable event that pairs a record date string with one SleepModel, which must itself be
 * serializable.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep
import jp.welvovan.karte.models.sleep.SleepModel
import java.io.Serializable

@Keep
data class SleepListDeleteEvent(
    val recordDate: String,
    val sleepModel: SleepModel
) : Serializable
