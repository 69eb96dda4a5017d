/*
 * Returning true consumes every touch on the overlay, so no event reaches the login choices
 * beneath while the form is shown.
 */
package jp.welvovan.karte.presentation.ui.login.login_select

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** The overlay's listener while the login form is shown: it takes every touch, so none reaches the buttons behind the form. */
class ShowLoginInputTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}
