/*
 * Loads more sleep days when a scroll of the graph stops at either edge. It gets
 * SleepListViewModel from the activity's store, so the graph tab and the list tab share the same
 * data.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.graph

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListViewModel

/** When a scroll of the graph stops at its first day, the days before are loaded; at its last, the days after. */
class GraphScrollListener(
    private val fragment: SleepListTabGraphFragment,
    private val layoutManager: RecyclerView.LayoutManager?
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // A null or non-linear layout manager cannot report visible positions, so the listener
        // does nothing.
        val manager = layoutManager as? LinearLayoutManager ?: return
        // Acting only on IDLE loads once per scroll, not on every frame of a fling.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val viewModel = ViewModelProvider(fragment.requireActivity())[SleepListViewModel::class.java]
        when {
            // The first position is tested first. When all days fit on screen, for example five
            // days with positions 0 to 4 visible, older days load and newer ones do not.
            manager.findFirstVisibleItemPosition() == 0 -> viewModel.loadOlderSleeps()
            manager.findLastVisibleItemPosition() == manager.itemCount - 1 -> viewModel.loadNewerSleeps()
        }
    }
}
