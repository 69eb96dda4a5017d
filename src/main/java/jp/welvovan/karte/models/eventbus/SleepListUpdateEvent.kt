/*
 * Bundles a sleep entry's record date, id and SleepModel into one serializable event, kept from
 * shrinking by @Keep.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep
import java.io.Serializable
import jp.welvovan.karte.models.sleep.SleepModel

@Keep
data class SleepListUpdateEvent(val recordDate: String,
                                val id: String,
                                val sleepModel: SleepModel) : Serializable
