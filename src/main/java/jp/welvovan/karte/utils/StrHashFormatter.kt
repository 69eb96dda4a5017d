/*
 * Formats a byte with a fixed pattern string and returns the result as a character sequence.
 */
package jp.welvovan.karte.utils

internal object StrHashFormatter : (Byte) -> CharSequence {
    override fun invoke(p1: Byte): CharSequence = "".format(p1)
}
