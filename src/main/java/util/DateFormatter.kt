/*
 * Converts between Date values and the app's text forms. Each parse or format builds a new
 * SimpleDateFormat, because that class keeps mutable state and must not be shared between threads.
 * Readers and writers without a pattern argument delegate to DateFormatUtils. Locale.US is used
 * where digits must stay ASCII whatever the device language.
 */
package util

import java.util.Calendar
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import jp.welvovan.karte.utils.DateFormatUtils

/** The app's date-text helpers: its date-time form "yyyy-MM-dd HH:mm:ss" and device record times. */
object DateFormatter {
    /**
     * This is the stamp form used by getDateFromString, parse and toDateTimeString. A stamp in
     * this form matches neither branch of format(recordDate), which returns null for it.
     */
    private const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
    /** Device record times are written as "yyyy/MM/dd HH:mm". */
    private const val RECORD_DATE_TIME = "yyyy/MM/dd HH:mm"
    /** recorded_at is sent in the ISO 8601 form the app uses for it elsewhere. */
    private const val RECORDED_AT = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    /** Parses a "yyyy-MM-dd HH:mm:ss" stamp (text after it is ignored); null when it does not parse. */
    @JvmStatic
    fun getDateFromString(date: String): Date? {
        return try {
            // Parsing is lenient and accepts out-of-range fields; for example, 25:00:00 rolls into
            // the next day.
            SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * A record time ("yyyy/MM/dd HH:mm") as recorded_at text; a record date ("yyyy-MM-dd") as the
     * lists show a day (MeasuredDataItemAdapter.formatDateWithDayOfWeek); else null.
     */
    @JvmStatic
    fun format(recordDate: String?): String? = formatRecordedAt(recordDate)
        ?: recordDate?.takeIf { Regex("\\d{4}-\\d{2}-\\d{2}").matches(it) }
            ?.let { jp.welvovan.karte.ui.fragment.category.MeasuredDataItemAdapter.formatDateWithDayOfWeek(it) }

    /** A record time ("yyyy/MM/dd HH:mm") as recorded_at text, or null when it cannot be read. */
    @JvmStatic
    fun formatRecordedAt(recordDate: String?): String? {
        if (recordDate == null) return null
        return try {
            // Parsing uses the device's time zone, and any text after the minutes is ignored.
            val date = SimpleDateFormat(RECORD_DATE_TIME, Locale.getDefault()).parse(recordDate) ?: return null
            // The Z is a literal, so the zone must really be UTC. For example, 09:30 read on a
            // UTC+9 device is written as 00:30:00Z, which can move the day back.
            SimpleDateFormat(RECORDED_AT, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
        } catch (e: ParseException) {
            null
        }
    }

    /** The current time as a "yyyy-MM-dd HH:mm:ss" stamp (the form created_at/updated_at take). */
    @JvmStatic
    fun currentDateTimeString(): String = DateFormatUtils.getDateTime()

    /** A device reading's time as "yyyy/MM/dd HH:mm:ss". */
    @JvmStatic
    fun formatDateTime(date: Date): String = DateFormatUtils.getTimestampDialog(date)

    /** The "HH:mm" of a device reading. */
    @JvmStatic
    fun formatTime(date: Date): String = DateFormatUtils.getNowHHmm(date)

    /** The day of a device reading as "yyyy-MM-dd". */
    @JvmStatic
    fun formatChoiceDate(date: Date): String = DateFormatUtils.getChoiceDate(date)
    /** The number of days of a "yyyy-MM" month. */
    @JvmStatic
    fun getDayCount(month: String): Int = java.util.Calendar.getInstance().run {
        // The month is read as its first day, and text that does not parse throws ParseException.
        // For example, a February in a leap year gives 29.
        time = SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(month)!!
        getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
    }

    /** [date] in the app's date-time form; null gives null. */
    @JvmStatic
    fun toDateTimeString(date: Date?): String? = date?.let { SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(it) }

    /** Now in the app's date-time form. */
    @JvmStatic
    fun now(): String = currentDateTimeString()

    /** Parses a "yyyy-MM-dd HH:mm:ss" stamp; throws ParseException when it does not parse. */
    @JvmStatic
    fun parse(date: String): Date = SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(date)!!

    /** Same as [parse]. */
    @JvmStatic
    fun toDate(date: String): Date = parse(date)

    /** A "yyyy-MM-dd HH:mm:ss" stamp as a Calendar. */
    @JvmStatic
    fun parseCalendar(date: String): Calendar = Calendar.getInstance().apply { time = parse(date) }

    /** [date] written in [pattern]. */
    @JvmStatic
    fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.US).format(date)

    /** Same as [format]. */
    @JvmStatic
    fun getDateTime(pattern: String, date: Date): String = format(pattern, date)
}

/** This "yyyy-MM-dd HH:mm:ss" stamp as a Date; see [DateFormatter.parse]. */
fun String.toDate(): Date = DateFormatter.parse(this)
