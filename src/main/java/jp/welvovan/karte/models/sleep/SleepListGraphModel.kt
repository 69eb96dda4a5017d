/*
 * Holds SleepListModel entries for graphing; starts empty and is not Serializable.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep

@Keep
data class SleepListGraphModel(
        var graphs: List<SleepListModel> = emptyList()
)
