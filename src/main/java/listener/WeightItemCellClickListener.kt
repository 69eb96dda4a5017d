/*
 * Forwards a tap on an inner button to its cell view.
 */
package listener

import android.view.View

/** The entry button of a WeightItemCell ([which] 1): a tap on it is a tap on the cell, which its row reports. */
class WeightItemCellClickListener(private val cell: View, private val which: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // performClick runs the cell's own click listener, so one handler serves both the cell and
        // its button.
        cell.performClick()
    }
}
