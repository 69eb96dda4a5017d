/*
 * Checks only the inserted characters, never the text already in the field.
 */
package inputfilter

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only the characters of an e-mail address or a phone number into a login id field: ASCII
 * letters, digits and the symbols an address may hold. Spaces and other characters are dropped.
 */
class LoginIdInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c in ALLOWED_SYMBOLS) {
                kept.append(c)
            }
        }
        // Returning null accepts the input as typed; otherwise only the kept characters go in, so
        // pasting "a b" inserts "ab" and input with nothing kept inserts nothing.
        return if (kept.length == end - start) null else kept
    }

    private companion object {
        const val ALLOWED_SYMBOLS = "@.-_+!#$%&'*/=?^`{|}~"
    }
}
