/*
 * Two small listeners that send events back to a MotionItemCell. A click on the inner view replays
 * as the cell's own click, and the end of an animation triggers a redraw.
 */
package jp.welvovan.karte.ui.others

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** The row's display button: a tap on it is a tap on the row ([MotionItemCell]), which opens the day. */
class MotionItemCellClickListener(private val cell: MotionItemCell) : View.OnClickListener {
    override fun onClick(v: View?) {
        cell.performClick()
    }
}

/** Hears the last fade of the cell's graph and redraws the cell once the graph is fully shown. */
class MotionItemCellAnimationListener(private val cell: MotionItemCell) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // invalidate only schedules a redraw; the cell draws again later on the UI thread.
        cell.invalidate()
    }
}
