/*
 * Turns date texts into Dates by trying a fixed list of SimpleDateFormat patterns in order. It
 * also gives the month bounds of a Calendar by working on a clone, so the caller's calendar is
 * never changed.
 */
package jp.welvovan.karte.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Reads the date-time texts that the server and the local tables hold.
 */
object DateParser {
    /**
     * The order matters: the most specific pattern comes first. SimpleDateFormat.parse may stop
     * before the end of the text, so if a date-only pattern came earlier, a full date-time text
     * would match it and lose its time.
     */
    private val PATTERNS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy/MM/dd HH:mm:ss",
        "yyyy-MM-dd",
        "yyyy/MM/dd"
    )

    /** The date the text names, or null when it is in none of the known forms. */
    @JvmStatic
    fun parse(text: String?): Date? {
        if (text.isNullOrEmpty()) return null
        for (pattern in PATTERNS) {
            // A new format is made on every try because SimpleDateFormat is not thread-safe. With
            // lenient off, out-of-range fields such as month 13 are rejected rather than rolled
            // over. Texts without an offset are read in the device's default time zone.
            val format = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
            try {
                return format.parse(text)
            } catch (e: ParseException) {
                // next pattern
            }
        }
        // Reached when no pattern matches; a null or empty text already returned null earlier.
        return null
    }

    /** Midnight of the first day of the calendar's month. */
    @JvmStatic
    fun firstDateOfMonth(calendar: Calendar): Date? = (calendar.clone() as Calendar).apply {
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /** Midnight of the last day of the calendar's month. */
    @JvmStatic
    fun lastDateOfMonth(calendar: Calendar): Date? = (calendar.clone() as Calendar).apply {
        set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time
}
