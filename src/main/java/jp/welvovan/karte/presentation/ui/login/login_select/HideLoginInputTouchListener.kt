/*
 * Returning false never consumes a touch, so every event passes through to the views under the
 * overlay.
 */
package jp.welvovan.karte.presentation.ui.login.login_select

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** The overlay's listener while the login form is hidden: it takes no touch, so the login choices stay usable. */
class HideLoginInputTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}
