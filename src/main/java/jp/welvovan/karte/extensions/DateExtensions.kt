package jp.welvovan.karte.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date in the pattern; an empty pattern gives "yyyy/MM/dd HH:mm". */
fun formatDate(pattern: String, date: Date): String =
    SimpleDateFormat(pattern.ifEmpty { "yyyy/MM/dd HH:mm" }, Locale.JAPAN).format(date)
