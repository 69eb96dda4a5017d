/*
 * Offers many names for two kinds of click handling: a throttled listener and a plain one. Every
 * throttled name ends in setSafeClickListener, which installs a new SafeClickListener. Each call
 * therefore gets its own timer and replaces the view's previous listener.
 */
package jp.welvovan.karte.extensions

import android.os.SystemClock
import android.view.View

/** Taps closer together than this count as one tap. */
private const val SAFE_CLICK_INTERVAL_MS = 1000L

/** A click listener that ignores a second tap arriving within a second of the last one it acted on. */
private class SafeClickListener(private val onSafeClick: (View) -> Unit) : View.OnClickListener {
    /**
     * Null until the first accepted tap, so the first tap always runs.
     */
    private var lastClickedAt: Long? = null

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickedAt
        // Example: taps at 0 ms, 600 ms and 1000 ms run the first and the third. The tap at 600 ms
        // is ignored and does not reset the timer, since lastClickedAt is set only on accepted
        // taps. The monotonic elapsedRealtime keeps wall-clock changes from affecting the gap.
        if (last != null && now - last < SAFE_CLICK_INTERVAL_MS) return
        lastClickedAt = now
        onSafeClick(view)
    }
}

/** Runs [onSafeClick] on a tap, ignoring repeat taps within a second. */
fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    setOnClickListener(SafeClickListener(onSafeClick))
}

/** Same as [setSafeClickListener]. */
fun View.setOnSafeClick(onSafeClick: (View) -> Unit) = setSafeClickListener(onSafeClick)

/** Same as [setSafeClickListener]. */
fun View.setOnSafeClickListener(onSafeClick: (View) -> Unit) = setSafeClickListener(onSafeClick)

/** Same as [setSafeClickListener]. */
fun View.setOnSingleClickListener(onSingleClick: (View) -> Unit) = setSafeClickListener(onSingleClick)

/** Same as [setSafeClickListener]. */
fun View.onSingleClick(onSingleClick: (View) -> Unit) = setSafeClickListener(onSingleClick)

/** A plain click listener. */
fun View.setClickListener(action: (View) -> Unit) {
    setOnClickListener { view -> action(view) }
}

/** Same as [setClickListener]. */
fun View.setOnClickAction(action: (View) -> Unit) = setClickListener(action)

/** Same as [setClickListener] (the name the diseases screens use). */
fun View.setOnClick(action: (View) -> Unit) = setClickListener(action)

/** Same as [setSafeClickListener]. */
fun View.setThrottledClickListener(onClick: (View) -> Unit) = setSafeClickListener(onClick)

/** Same as [setClickListener]. */
fun View.onClick(action: (View) -> Unit) = setClickListener(action)
