// Stand-in for the auto-link TextView library's custom link mode (not served here): links each
// occurrence of the given phrases.
package autolink

class CustomLinkMode(vararg val patterns: String) : AutoLinkMode {
    override fun findMatches(text: CharSequence): List<IntRange> {
        val source = text.toString()
        val result = mutableListOf<IntRange>()
        for (pattern in patterns) {
            if (pattern.isEmpty()) continue
            var start = source.indexOf(pattern)
            while (start >= 0) {
                result.add(start until start + pattern.length)
                start = source.indexOf(pattern, start + pattern.length)
            }
        }
        return result
    }
}
