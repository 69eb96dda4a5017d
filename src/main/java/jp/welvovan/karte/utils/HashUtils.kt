/*
 * Hex digest helper: each of the 20 digest bytes becomes two lower-case hex digits, so the result
 * is always 40 characters.
 */
package jp.welvovan.karte.utils

import java.security.MessageDigest

object HashUtils {
    /** The SHA-1 of the string's UTF-8 bytes, as lower-case hex. */
    @JvmStatic
    fun getSHA1String(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
