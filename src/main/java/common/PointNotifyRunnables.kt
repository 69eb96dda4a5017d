/*
 * Shows point notices one at a time from a shared ConcurrentLinkedQueue. A bar is shown with a
 * dismiss callback built from the same utils and queue, and the dismiss runnables call showNext on
 * that queue. Each step therefore carries the queue forward instead of storing it elsewhere.
 */
package common

import java.util.concurrent.ConcurrentLinkedQueue
import jp.welvovan.karte.ui.others.SnackbarInterface
import jp.welvovan.karte.utils.PointNotifyUtils
import snackbar.PointSnackBar
import snackbar.SnackbarBaseTransientCallback

/** Shows the bar [snackbar] of the point notices' queue; when it closes, the next one follows. */
class ShowNextRunnable(
    private val snackbar: SnackbarInterface?,
    private val utils: PointNotifyUtils,
    private val queue: ConcurrentLinkedQueue<SnackbarInterface>
) : Runnable {
    override fun run() {
        // A null bar, or one of any other type, matches only else, so the queue moves on without
        // showing it.
        when (snackbar) {
            is PointSnackBar -> snackbar.addCallback(PointNotifyUtils.DismissCallback(utils, queue)).show()
            is SnackbarBaseTransientCallback -> snackbar.addCallback(PointNotifyUtils.DismissHandlerCallback(utils, queue)).show()
            else -> utils.showNext(queue)
        }
    }
}

/** After a [PointSnackBar] closed: shows the next bar of the queue. */
class DismissRunnable(private val utils: PointNotifyUtils, private val queue: ConcurrentLinkedQueue<SnackbarInterface>) : Runnable {
    override fun run() = utils.showNext(queue)
}

/** After another kind of bar closed: shows the next bar of the queue. */
class DismissHandlerRunnable(private val utils: PointNotifyUtils, private val queue: ConcurrentLinkedQueue<SnackbarInterface>) : Runnable {
    override fun run() = utils.showNext(queue)
}
