/*
 * Works like the graph's scroll listener but in the opposite direction. The list runs newest
 * first, so stopping at its last row loads older days and stopping at its first row loads newer
 * ones. A null or non-linear layout manager, or any state other than IDLE, does nothing.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** When a scroll of the list (newest day first) stops at its end, older days are loaded; at its top, newer ones. */
class SleepListScrollListener(
    private val fragment: SleepListTabListFragment,
    private val layoutManager: RecyclerView.LayoutManager?
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val manager = layoutManager as? LinearLayoutManager ?: return
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        when {
            // The end is tested first. When every day fits on screen both tests hold, and only
            // older days load.
            manager.findLastVisibleItemPosition() == manager.itemCount - 1 -> fragment.viewModel.loadOlderSleeps()
            manager.findFirstVisibleItemPosition() == 0 -> fragment.viewModel.loadNewerSleeps()
        }
    }
}
