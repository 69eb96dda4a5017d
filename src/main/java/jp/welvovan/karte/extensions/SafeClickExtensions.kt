package jp.welvovan.karte.extensions

import android.os.SystemClock
import android.view.View

/** Clicks that follow the last handled one within this time are ignored, so a double tap acts once. */
private const val SAFE_CLICK_INTERVAL_MS = 1000L

/** Sets a click listener that ignores repeated clicks within [SAFE_CLICK_INTERVAL_MS]. */
fun View.setSafeClickListener(onClick: (View) -> Unit) {
    var lastClickTime: Long? = null
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        if (last == null || now - last >= SAFE_CLICK_INTERVAL_MS) {
            lastClickTime = now
            onClick(view)
        }
    }
}

/** Same as [setSafeClickListener]. */
fun View.setOnSafeClickListener(onClick: (View) -> Unit) = setSafeClickListener(onClick)
