/*
 * Versioned payload of a sleep record; sleeps defaults to null, not empty.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SleepRecordDataModel(
    val version: String = "",
    val sleeps: List<SleepDetailModel>? = null
) : Serializable
