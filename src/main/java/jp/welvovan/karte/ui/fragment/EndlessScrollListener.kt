/*
 * A RecyclerView scroll listener that turns reaching either end of a LinearLayoutManager list into
 * paging hooks. Subclasses override only the hooks they need, and every hook is empty by default.
 */
package jp.welvovan.karte.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Paging of the medicine lists: reaching the last row asks for more below it (loadMore(true), onLoadMore(true)),
 * reaching the first row while scrolling back asks for more above it (loadMore(false)).
 */
abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    /** More rows are wanted: below the last one when [isUpScroll], else above the first one. */
    open fun loadMore(isUpScroll: Boolean) {}

    /** More rows are wanted below the last one ([visibleItem]: the last row is on screen). */
    open fun onLoadMore(visibleItem: Boolean) {}

    /** The list's scroll state changed. */
    open fun onStateChanged(newState: Int) {}

    /** Same as [onStateChanged]. */
    open fun onScrollStateChanged(newState: Int) {}

    /**
     * onScrolled fires on every scroll step, so the hooks can be called many times while the end
     * row stays visible. Subclasses must ignore requests while a load is running.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val count = layoutManager.itemCount
        // An empty list reports nothing, whichever way it scrolls.
        if (count == 0) return
        // dy > 0 scrolls toward later rows. In a list of 20 rows, a step that shows row 19 calls
        // both hooks for rows below.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() == count - 1) {
            loadMore(true)
            onLoadMore(true)
        } else if (dy < 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
            // dy < 0 with row 0 visible asks for rows above. A dy of 0 triggers nothing.
            loadMore(false)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Both hooks receive the same state, so overriding either one works.
        onStateChanged(newState)
        onScrollStateChanged(newState)
    }
}
