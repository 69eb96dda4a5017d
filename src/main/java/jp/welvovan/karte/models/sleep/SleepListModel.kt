/*
 * Immutable row of a sleep list, tagged by a SleepListType and carrying one SleepDetailModel;
 * every field has a default.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SleepListModel(
    val type: SleepListType = SleepListType.LIST,
    val divider: Boolean = false,
    val parentId: String = "",
    val index: Int = 0,
    val recordDate: String = "",
    val detail: SleepDetailModel = SleepDetailModel()
) : Serializable
