/*
 * Shows queued snackbar-style notifications one at a time through a single shared instance.
 * Callers add bars with addQueue and then call processQueue, which starts showNext only when no
 * bar is already running. showNext removes the head of the queue and posts a ShowNextRunnable to
 * the main looper. When a bar is dismissed, the dismiss callbacks post a runnable that receives
 * the same instance and queue. The running flag is read and written under a lock on the instance.
 */
package jp.welvovan.karte.utils

import android.os.Handler
import android.os.Looper
import com.google.android.material.snackbar.BaseTransientBottomBar
import java.util.concurrent.ConcurrentLinkedQueue
import snackbar.PointSnackBar
import snackbar.SnackbarBaseTransientCallback
import jp.welvovan.karte.ui.others.SnackbarInterface
import common.DismissHandlerRunnable
import common.DismissRunnable
import common.ShowNextRunnable

class PointNotifyUtils {

    companion object {

        /**
         * Created on first access from the private holder, so every caller shares one queue and
         * one running flag.
         */
        val instance: PointNotifyUtils by lazy { InstanceHolder.instance }

    }

    /**
     * Holder for the singleton instance.
     */
    private object InstanceHolder {
        val instance: PointNotifyUtils = PointNotifyUtils()
    }

    /**
     * Set to true by showNext before it shows a bar, and set back to false only when showNext
     * finds the queue empty.
     */
    private var running = false

    private val pendingQueue = ConcurrentLinkedQueue<SnackbarInterface>()

    class DismissCallback(
            private val utils: PointNotifyUtils,
            private val queue: ConcurrentLinkedQueue<SnackbarInterface>
    ) : BaseTransientBottomBar.BaseCallback<PointSnackBar>() {

        override fun onShown(transientBottomBar: PointSnackBar) {
            super.onShown(transientBottomBar)
        }

        override fun onDismissed(transientBottomBar: PointSnackBar, event: Int) {
            super.onDismissed(transientBottomBar, event)
            // Posting to the main looper runs the follow-up after this dismissal callback has
            // returned.
            Handler(Looper.getMainLooper()).post(DismissRunnable(utils, queue))
        }

    }

    class DismissHandlerCallback(
            private val utils: PointNotifyUtils,
            private val queue: ConcurrentLinkedQueue<SnackbarInterface>
    ) : BaseTransientBottomBar.BaseCallback<SnackbarBaseTransientCallback>() {

        override fun onShown(transientBottomBar: SnackbarBaseTransientCallback) {
            super.onShown(transientBottomBar)
        }

        override fun onDismissed(transientBottomBar: SnackbarBaseTransientCallback, event: Int) {
            super.onDismissed(transientBottomBar, event)
            Handler(Looper.getMainLooper()).post(DismissHandlerRunnable(utils, queue))
        }

    }



    /** Puts [snackbar] at the end of the bars waiting to be shown. */
    fun addQueue(snackbar: SnackbarInterface) {
        pendingQueue.add(snackbar)
    }

    fun processQueue() {
        // Returns early when nothing is waiting or a bar is already running, so a repeated call
        // does not start a second bar alongside the current one.
        if (pendingQueue.size <= 0) {
            return
        }

        synchronized(this) {
            if (running) {
                return
            }
        }
        showNext(pendingQueue)
    }

    fun showNext(queue: ConcurrentLinkedQueue<SnackbarInterface>) {
        // An empty queue ends the chain by clearing running, so the next processQueue call can
        // start showing bars again.
        if (queue.size <= 0) {
            synchronized(this) {
                running = false
            }
            return
        }
        synchronized(this) {
            running = true
        }
        // poll removes the head of the queue, and the posted runnable then handles that bar on the
        // main thread.
        val si = queue.poll()
        Handler(Looper.getMainLooper()).post(ShowNextRunnable(si, this, queue))
    }

}
