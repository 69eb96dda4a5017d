/*
 * Checks only the inserted characters, one at a time.
 */
package inputfilter

import android.text.InputFilter
import android.text.Spanned

/** Lets only printable ASCII characters other than the space into a password field. */
class PasswordInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            // '!' to '~' is the printable ASCII range without the space, so "pa ss" becomes
            // "pass"; the null below accepts input unchanged.
            if (c in '!'..'~') {
                kept.append(c)
            }
        }
        return if (kept.length == end - start) null else kept
    }
}
