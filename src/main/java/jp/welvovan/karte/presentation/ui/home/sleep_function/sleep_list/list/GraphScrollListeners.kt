/*
 * The two listeners keep the horizontal scroll of the list's graph row across rebinds. The scroll
 * listener writes scrollX into adapter.selectedPosition, and the layout listener scrolls the row
 * back to that value after layout.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list

import android.view.ViewTreeObserver

/** Keeps where the list's graph row was scrolled to (in the adapter's selectedPosition), as the row is drawn again. */
class GraphScrollChangedListener(
    private val holder: SleepListTabListAdapter.GraphHolder,
    private val adapter: SleepListTabListAdapter
) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        // selectedPosition holds a pixel offset here, not a row index.
        adapter.selectedPosition = holder.binding.graphScrollView.scrollX
    }
}

/** Scrolls a newly laid out graph row back to where it was (see [GraphScrollChangedListener]). */
class GraphGlobalLayoutListener(
    private val holder: SleepListTabListAdapter.GraphHolder,
    private val adapter: SleepListTabListAdapter
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // A negative value means nothing was saved, so the row keeps its default offset.
        if (adapter.selectedPosition >= 0) holder.binding.graphScrollView.scrollTo(adapter.selectedPosition, 0)
    }
}
