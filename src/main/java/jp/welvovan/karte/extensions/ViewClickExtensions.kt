package jp.welvovan.karte.extensions

import android.content.res.Resources
import android.os.SystemClock
import android.view.View

/** Taps closer together than this count as one tap. */
private const val SINGLE_CLICK_INTERVAL_MS = 1000L

/** A click listener that ignores a second tap arriving within a second of the first. */
fun View.setOnSingleClickListener(action: (View) -> Unit) {
    var lastClickedAt = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickedAt >= SINGLE_CLICK_INTERVAL_MS) {
            lastClickedAt = now
            action(view)
        }
    }
}

/** A plain click listener. */
fun View.setClickListener(action: (View) -> Unit) {
    setOnClickListener { view -> action(view) }
}

/** VISIBLE when true, GONE when false. */
fun View.visible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

/** This many dp in pixels of the device's display. */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/** A plain click listener (the name the diseases screens use). */
fun View.setOnClick(action: (View) -> Unit) {
    setOnClickListener { view -> action(view) }
}

/** VISIBLE when true, GONE when false. */
fun View.setVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}
