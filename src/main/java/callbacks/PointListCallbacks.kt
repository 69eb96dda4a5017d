/*
 * Small callbacks that the point list fragment posts or attaches, each holding only the fragment,
 * view or layout params it needs. They set the list views after a load, apply an animated row
 * height, retry loading and scroll to the top.
 */
package callbacks

import android.animation.ValueAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.ui.fragment.PointListFragment

/** Shows the point list, or the "no points" view when it is empty, in place of the progress and error views. */
class ActivityUpdateRunnable(private val isPointNotEmpty: Boolean, private val fragment: PointListFragment) : Runnable {
    override fun run() {
        // No binding means there are no views to change, so the runnable returns without touching
        // anything.
        val binding = fragment.binding ?: return
        binding.progressBarForPoint.setVisible(false)
        binding.viewForPointRefError.setVisible(false)
        // Whenever binding exists, exactly one of the list and the no-data view ends up visible,
        // and the progress and error views are hidden.
        binding.recyclerViewForPoints.setVisible(isPointNotEmpty)
        binding.viewForNoPointData.setVisible(!isPointNotEmpty)
    }
}

/** Applies each step of the footer's height animation to its row. */
class HeightAnimationListener(
    private val params: RecyclerView.LayoutParams,
    private val holder: RecyclerView.ViewHolder
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast to Int means the animator must produce Ints, as ValueAnimator.ofInt does; a
        // float animator would throw ClassCastException here.
        params.height = animation.animatedValue as Int
        // Reassigning layoutParams makes the view request a new layout; changing params.height
        // alone would not resize the row.
        holder.itemView.layoutParams = params
    }
}

/** The retry button of the error view: loads the points again. */
class RetryClickListener(private val fragment: PointListFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.loadPoints()
}

/** Scrolls [recyclerView] back to its first row. */
class ScrollToTopRunnable(private val recyclerView: RecyclerView) : Runnable {
    override fun run() = recyclerView.scrollToPosition(0)
}
