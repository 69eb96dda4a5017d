// Stand-in for the auto-link TextView library (not served here): the link a user tapped.
package autolink

class AutoLinkItem(val text: String, val start: Int, val end: Int, val mode: AutoLinkMode)
