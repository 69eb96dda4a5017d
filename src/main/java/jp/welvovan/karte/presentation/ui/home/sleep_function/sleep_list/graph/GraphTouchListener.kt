/*
 * Returning true consumes every touch on the edge view, so no event reaches the scrolling graph
 * beneath.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.graph

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** The touch areas at the graph's edges: they take the touches there, so those don't scroll the graph. */
class GraphTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent) = true
}
