/*
 * Maps integer weekday codes 1 to 8 and their string resources to the constants MONDAY through
 * HOLIDAY, and decodes an integer back to its constant through of().
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.StringRes
import jp.welvovan.karte.R

enum class WeekdayCodeType(val code: Int, @StringRes val titleRes: Int) {
    MONDAY(1, R.string.medical_weekday_monday),
    TUESDAY(2, R.string.medical_weekday_tuesday),
    WEDNESDAY(3, R.string.medical_weekday_wednesday),
    THURSDAY(4, R.string.medical_weekday_thursday),
    FRIDAY(5, R.string.medical_weekday_friday),
    SATURDAY(6, R.string.medical_weekday_saturday),
    SUNDAY(7, R.string.medical_weekday_sunday),
    HOLIDAY(8, R.string.medical_weekday_holiday)
    ;

    companion object {
        fun of(code: Int): WeekdayCodeType {
            // Any code that matches no constant falls back to MONDAY instead of failing, so of(0)
            // and of(9) both return MONDAY.
            return values().firstOrNull { it.code == code } ?: MONDAY
        }
    }
}
