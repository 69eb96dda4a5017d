/*
 * Orders visiting hours ascending by weekdayCode, for sorting schedule entries.
 */
package jp.welvovan.karte.models.medical_institution

class VisitingHourWeekdayComparator : Comparator<VisitingHour> {
    override fun compare(v1: VisitingHour, v2: VisitingHour): Int {
        return compareValues(v1.weekdayCode, v2.weekdayCode)
    }
}
