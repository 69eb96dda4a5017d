/*
 * Measures text length in Shift_JIS bytes and in two-byte units. convert rounds up: "abc" is 3
 * bytes, so (3 + 1) / 2 = 2, and two full-width characters are 4 bytes, giving 2. The extension
 * functions call the object.
 */
package util

import java.nio.charset.Charset

/** Text sizes as the server counts them: bytes in Shift_JIS (a full-width character is 2, a half-width one 1). */
object CapacityUnitConverter {
    /**
     * Characters that Shift_JIS cannot encode are replaced by a one-byte substitute when encoding,
     * so each counts as 1.
     */
    private val SJIS: Charset = Charset.forName("Shift_JIS")

    /** The Shift_JIS byte length of [text]. */
    @JvmStatic
    fun byteLength(text: String): Int = text.toByteArray(SJIS).size

    /** The size of [text] in full-width characters (two bytes each, a half-width one counting as half, rounded up). */
    @JvmStatic
    fun convert(text: String): Int = (byteLength(text) + 1) / 2
}

/** See [CapacityUnitConverter.convert]. */
fun String.capacityCount(): Int = CapacityUnitConverter.convert(this)

/** See [CapacityUnitConverter.byteLength]. */
fun String.byteLength(): Int = CapacityUnitConverter.byteLength(this)
