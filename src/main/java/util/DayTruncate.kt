/*
 * Clears the time part of a date.
 */
package util

import java.util.Calendar
import java.util.Date

/** The start (00:00:00.000) of the day [date] falls on, so that two dates compare by day only. */
fun truncateToDay(date: Date): Date = Calendar.getInstance().apply {
    // Works in the device's default time zone; for example, 14:05:30.250 becomes 00:00:00.000 of
    // the same local day.
    time = date
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time
