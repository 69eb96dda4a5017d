/*
 * Tests the whole text as it would read after the edit against the pattern, and rejects the edit
 * when the test fails.
 */
package inputfilter

import android.text.InputFilter
import android.text.Spanned

/** Keeps a decimal number to at most [integerDigits] digits before the point and [fractionDigits] after it. */
class DecimalDigitsInputFilter(private val integerDigits: Int, private val fractionDigits: Int) : InputFilter {

    private val pattern = Regex("^\\d{0,$integerDigits}(\\.\\d{0,$fractionDigits})?$")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // Returning null keeps the edit and "" drops it. With 3 and 1 digits, "12.3" passes and
        // "12.34" fails, and deleting the point of "123.4" is refused because "1234" fails.
        return if (pattern.matches(result)) null else ""
    }
}
