/*
 * Wraps the sleep entries, which Gson writes under the key sleeps.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SleepAddUpdateRecordDataModel(val sleeps: List<SleepAddUpdateDetailModel>) : Serializable
