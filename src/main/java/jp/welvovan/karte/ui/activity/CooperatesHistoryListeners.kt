/*
 * Small helpers of the cooperation history screen: a Runnable that switches between the list and
 * the empty notice, and click handlers that close the screen or reload the history.
 */
package jp.welvovan.karte.ui.activity

import android.view.View

/** Shows the history list when it has records and the empty notice when it has none. */
class CooperatesHistoryListUpdater(
    private val hasRecords: Boolean,
    private val activity: CooperatesHistoryActivity
) : Runnable {
    override fun run() {
        // The two views are always set to opposite states, so exactly one of them shows.
        activity.binding.historyList.visibility = if (hasRecords) View.VISIBLE else View.GONE
        activity.binding.emptyView.visibility = if (hasRecords) View.GONE else View.VISIBLE
    }
}

/** The close button leaves the history. */
class CooperatesHistoryBackClickListener(private val activity: CooperatesHistoryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}

/** The footer's retry button asks for the page that failed again. */
class CooperatesHistoryRetryListener(private val activity: CooperatesHistoryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadHistory()
    }
}
