/*
 * Looks for the enum's code in a list of Int codes; an empty list never contains it, so the result
 * is then false.
 */
package util

import jp.welvovan.karte.models.medical_institution.WeekdayCodeType

/** Checks a facility's list of visiting-hour weekday codes. */
object WeekdayCodeListUtil {
    /** True when the code of [weekday] is in [weekdayCodeList]. */
    @JvmStatic
    fun containsWeekday(weekday: WeekdayCodeType, weekdayCodeList: List<Int>): Boolean {
        return weekdayCodeList.contains(weekday.code)
    }
}
