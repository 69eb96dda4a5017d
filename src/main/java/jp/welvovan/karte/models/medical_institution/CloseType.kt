/*
 * Converts an integer closure code to either a single day off or a closure period.
 */
package jp.welvovan.karte.models.medical_institution

/**
 * 1 ... 休診日, 2 ... 期間休診
 * @property closeType Int
 */
enum class CloseType(val closeType: Int) {
    HOLIDAY(1),
    HOLIDAY_PERIOD(2);

    companion object {
        fun of(closeType: Int): CloseType {
            // Unmatched codes, such as 0 or 3, fall back to HOLIDAY.
            return CloseType.values().firstOrNull { closeType == it.closeType } ?: HOLIDAY
        }
    }
}
