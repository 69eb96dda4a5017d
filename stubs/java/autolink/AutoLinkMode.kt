// Stand-in for the auto-link TextView library (AutoLinkMode of its autolink package), which is not
// served here: only the members the app calls.
package autolink

/** A kind of text that an [AutoLinkTextView] turns into a link. */
interface AutoLinkMode {
    /** The pieces of [text] this mode links, as start/end index pairs. */
    fun findMatches(text: CharSequence): List<IntRange>
}
