package util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The app's date-text helpers, imported by its callers as util.DateFormatter.
 */
object DateFormatter {
    /** Device record times are written as "yyyy/MM/dd HH:mm". */
    private const val RECORD_DATE_TIME = "yyyy/MM/dd HH:mm"
    /** recorded_at is sent in the ISO 8601 form the app uses for it elsewhere. */
    private const val RECORDED_AT = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    /** A record time ("yyyy/MM/dd HH:mm") as recorded_at text, or null when it cannot be read. */
    @JvmStatic
    fun format(recordDate: String?): String? = formatRecordedAt(recordDate)

    /** A record time ("yyyy/MM/dd HH:mm") as recorded_at text, or null when it cannot be read. */
    @JvmStatic
    fun formatRecordedAt(recordDate: String?): String? {
        if (recordDate == null) return null
        return try {
            val date = SimpleDateFormat(RECORD_DATE_TIME, Locale.getDefault()).parse(recordDate) ?: return null
            SimpleDateFormat(RECORDED_AT, Locale.getDefault()).format(date)
        } catch (e: ParseException) {
            null
        }
    }
}
