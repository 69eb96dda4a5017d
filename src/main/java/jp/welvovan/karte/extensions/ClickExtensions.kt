package jp.welvovan.karte.extensions

import android.os.SystemClock
import android.view.View

/** Taps closer together than this (ms) count as one. */
private const val SAFE_CLICK_INTERVAL_MS = 1000L

/** A click listener that lets through one tap and ignores the taps that follow it within the interval. */
private class SafeClickListener(private val onSafeClick: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < SAFE_CLICK_INTERVAL_MS) return
        lastClickTime = now
        onSafeClick(v)
    }
}

/** Runs [onSafeClick] on a tap, ignoring repeated taps that come within a second. */
fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    setOnClickListener(SafeClickListener(onSafeClick))
}

/** Same as [setSafeClickListener]. */
fun View.setOnSafeClick(onSafeClick: (View) -> Unit) = setSafeClickListener(onSafeClick)

/** Same as [setSafeClickListener]. */
fun View.setOnSingleClickListener(onSingleClick: (View) -> Unit) = setSafeClickListener(onSingleClick)

/** Same as [setSafeClickListener]. */
fun View.onSingleClick(onSingleClick: (View) -> Unit) = setSafeClickListener(onSingleClick)
