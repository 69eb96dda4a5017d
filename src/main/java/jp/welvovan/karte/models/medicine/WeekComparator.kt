/*
 * Orders integers in ascending order, and addWeek uses it to sort weekType.
 */
package jp.welvovan.karte.models.medicine

import java.util.Comparator

class WeekComparator : Comparator<Int> {
    override fun compare(o1: Int?, o2: Int?): Int {
        // The !! operators throw NullPointerException if either value is null.
        return compareValues(o1!!, o2!!)
    }
}
