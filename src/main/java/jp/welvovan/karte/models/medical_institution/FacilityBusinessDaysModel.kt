/*
 * Gson-mapped facility schedule that holds visiting hours and close dates, both as nullable lists.
 * getHolidayWeekCodeList derives days off only from visitingHours: any weekday code with no
 * visiting-hour entry counts as closed, and closeDates are never read.
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class FacilityBusinessDaysModel(
        @SerializedName("visiting_hours") var visitingHours: List<VisitingHour>? = null,
        @SerializedName("close_dates") var closeDates: List<CloseDate>? = null
) : Serializable {
    fun getHolidayWeekCodeList(): List<Int> {
        // Collects each distinct weekday code that has at least one visiting hour. A null
        // visitingHours becomes an empty list, so every code is then reported as closed.
        val businessWeekCodeList = visitingHours
                ?.sortedWith(VisitingHourWeekdayComparator())
                ?.map { it.weekdayCode }
                ?.distinct()
                ?: listOf()
        // Each of the eight WeekdayCodeType codes is checked in a fixed order, Monday through
        // Sunday and then holiday, so the result keeps that order whatever order visitingHours
        // has.
        val list: MutableList<Int> = mutableListOf()
        // 月曜日
        if (businessWeekCodeList.contains(WeekdayCodeType.MONDAY.code).not()) {
            list.add(WeekdayCodeType.MONDAY.code)
        }
        // 火曜日
        if (businessWeekCodeList.contains(WeekdayCodeType.TUESDAY.code).not()) {
            list.add(WeekdayCodeType.TUESDAY.code)
        }
        // 水曜日
        if (businessWeekCodeList.contains(WeekdayCodeType.WEDNESDAY.code).not()) {
            list.add(WeekdayCodeType.WEDNESDAY.code)
        }
        // 木曜日
        if (businessWeekCodeList.contains(WeekdayCodeType.THURSDAY.code).not()) {
            list.add(WeekdayCodeType.THURSDAY.code)
        }
        // 金曜日
        if (businessWeekCodeList.contains(WeekdayCodeType.FRIDAY.code).not()) {
            list.add(WeekdayCodeType.FRIDAY.code)
        }
        // 土曜日
        if (businessWeekCodeList.contains(WeekdayCodeType.SATURDAY.code).not()) {
            list.add(WeekdayCodeType.SATURDAY.code)
        }
        // 日曜日
        if (businessWeekCodeList.contains(WeekdayCodeType.SUNDAY.code).not()) {
            list.add(WeekdayCodeType.SUNDAY.code)
        }
        // 祝日
        if (businessWeekCodeList.contains(WeekdayCodeType.HOLIDAY.code).not()) {
            list.add(WeekdayCodeType.HOLIDAY.code)
        }
        return list
    }
}
