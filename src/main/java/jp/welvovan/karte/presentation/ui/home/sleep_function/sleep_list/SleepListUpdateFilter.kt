/*
 * Predicate that matches LIST-type sleep entries whose recordDate string exactly equals the given
 * one, so it can be passed to filter.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list

import jp.welvovan.karte.models.sleep.SleepListModel
import jp.welvovan.karte.models.sleep.SleepListType

internal class SleepListUpdateFilter(private val recordDate: String) : (SleepListModel) -> Boolean {
    override fun invoke(it: SleepListModel): Boolean = it.recordDate == recordDate &&
            it.type == SleepListType.LIST
}
