/*
 * Drops from each edit every character outside the Basic Multilingual Plane, and every BMP
 * character of type OTHER_SYMBOL or SURROGATE. It returns null when nothing was dropped, so the
 * edit stands as typed.
 */
package util

import android.text.InputFilter
import android.text.Spanned

/** Keeps out of a text field the characters the server's text columns can't hold: emoji and other pictographs. */
class TextInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var i = start
        while (i < end) {
            val cp = Character.codePointAt(source, i)
            val type = Character.getType(cp)
            if (Character.charCount(cp) == 1 && type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt()) kept.appendCodePoint(cp)
            i += Character.charCount(cp)
        }
        // Example: for "a", an emoji outside the BMP, then "b", the emoji's two chars are skipped
        // and kept is "ab". Since 2 is not 4, "ab" replaces the typed text.
        return if (kept.length == end - start) null else kept
    }
}
