package jp.welvovan.karte.extensions

import android.os.SystemClock
import android.view.View

/** Shows the view when [visible] is true, else removes it from the layout (GONE). */
fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Minimum time between two clicks that are both acted on. */
private const val SAFE_CLICK_INTERVAL_MS = 1000L

/** A click listener that ignores a second tap within a second of the last one it acted on. */
fun View.setOnSafeClickListener(action: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < SAFE_CLICK_INTERVAL_MS) return@setOnClickListener
        lastClickTime = now
        action(view)
    }
}

/** Runs [action] when the view is tapped. */
fun View.setOnClickAction(action: (View) -> Unit) {
    setOnClickListener { view -> action(view) }
}
