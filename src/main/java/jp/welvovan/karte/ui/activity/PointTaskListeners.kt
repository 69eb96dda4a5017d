/*
 * Two callbacks for PointTaskActivity: a Runnable that sets the loading and reload views through
 * the binding, and a click listener that calls reload().
 */
package jp.welvovan.karte.ui.activity

import android.view.View
import jp.welvovan.karte.extensions.setVisible

/** Shows ([isLoading]) or hides the loading view of the point task screen; the reload view goes away while loading. */
class LoadingStateRunnable(private val activity: PointTaskActivity, private val isLoading: Boolean) : Runnable {
    override fun run() {
        activity.binding.loadingView.setVisible(isLoading)
        // When loading ends, the reload view is left as it is; this class only ever hides it.
        if (isLoading) activity.binding.reloadView.setVisible(false)
    }
}

/** The reload button of the point task screen: loads the tasks again. */
class PointTaskClickListener(private val activity: PointTaskActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.reload()
}
