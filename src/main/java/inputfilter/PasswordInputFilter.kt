package inputfilter

import android.text.InputFilter
import android.text.Spanned

/** Lets through only printable ASCII characters without spaces (what a password may hold). */
class PasswordInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (c in '!'..'~') kept.append(c)
        }
        return if (kept.length == end - start) null else kept
    }
}
