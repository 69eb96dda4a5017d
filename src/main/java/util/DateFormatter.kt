package util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date and string conversions in the app's date-time form "yyyy-MM-dd HH:mm:ss". */
object DateFormatter {
    private const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /** Parses a "yyyy-MM-dd HH:mm:ss" stamp (text after it is ignored); null when it does not parse. */
    @JvmStatic
    fun getDateFromString(date: String): Date? {
        return try {
            SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(date)
        } catch (e: ParseException) {
            null
        }
    }
}
