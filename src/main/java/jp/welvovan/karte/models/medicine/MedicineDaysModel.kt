/*
 * Mutable Serializable model whose weekType list is changed only by building a new list and
 * assigning it back. addWeek adds without duplicates and keeps the list ascending, and removeWeek
 * drops a value.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class MedicineDaysModel(
    var type: Int = 0,
    var days: Int = 0,
    var weeks: Int = 0,
    @SerializedName(value = "week_type")
    var weekType: List<Int> = listOf(),
) : Serializable {

    /**
     * Adding 3 to [5, 1] gives [1, 3, 5]; adding 5 again only sorts the list.
     */
    fun addWeek(week: Int) {
        val data = mutableListOf<Int>().apply { addAll(weekType) }
        if (!data.contains(week)) {
            data.add(week)
        }

        // A list with one element is already sorted, so the sort is skipped.
        if (data.size > 1) {
            data.sortWith(WeekComparator())
        }

        weekType = data
    }

    fun isWeekSelected(week: Int): Boolean = weekType.contains(week)
    fun removeWeek(week: Int) {
        val data = mutableListOf<Int>().apply { addAll(weekType) }
        if (data.contains(week)) {
            // On a MutableList<Int>, remove(week) removes the element equal to week, not the entry
            // at that index.
            data.remove(week)
        }

        weekType = data
    }
}
