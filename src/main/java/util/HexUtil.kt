/*
 * Formats text read from devices and sheets. formatValue throws NumberFormatException on
 * non-numeric text, and its toPlainString keeps "100" as "100" instead of "1E+2". toBinaryString
 * drops leading zeros ("01" gives "1") and throws for text that is not hex or exceeds 7FFFFFFF.
 * format always writes a dot and rounds to one place (3.14159 gives "3.1").
 */
package util

import java.math.BigDecimal

/** Text forms of values read from measuring devices and clinic QR sheets, and the glucose meters' hex. */
object HexUtil {
    /** "yyyyMMddHHmm…" (a sheet's date stamp) as "yyyy/MM/dd HH:mm"; shorter text is returned as it is. */
    @JvmStatic
    fun formatTimestamp(timestamp: String?): String {
        // Null gives an empty string, and surrounding spaces are dropped first.
        val t = timestamp?.trim() ?: return ""
        // Text shorter than 12 characters is returned trimmed but otherwise unchanged.
        if (t.length < 12) return t
        // Anything past the 12th character, such as seconds, is dropped.
        return "${t.substring(0, 4)}/${t.substring(4, 6)}/${t.substring(6, 8)} ${t.substring(8, 10)}:${t.substring(10, 12)}"
    }

    /** A sheet's number without padding ("08.50" gives "8.5"). */
    @JvmStatic
    fun formatValue(value: String): String = BigDecimal(value.trim()).stripTrailingZeros().toPlainString()

    /** A measured decimal (distance, calories) with one decimal place, as lists show it. */
    @JvmStatic
    fun format(value: Float): String = String.format(java.util.Locale.US, "%.1f", value)

    /** A device sid as shown in lists; none gives "". */
    @JvmStatic
    fun formatDeviceSid(deviceSid: String?): String = deviceSid ?: ""

    /** The bits of a hex number, e.g. "0B" gives "1011". */
    @JvmStatic
    fun toBinaryString(hex: String): String = Integer.toBinaryString(Integer.parseInt(hex, 16))

    /** Same as [toBinaryString]. */
    @JvmStatic
    fun hexToBinary(hex: String): String = toBinaryString(hex)
}
