/*
 * Shows a long toast through the worker's application context, so no activity is needed.
 */
package jp.welvovan.karte.domain.worker

import android.widget.Toast
import androidx.work.ListenableWorker
import jp.welvovan.karte.R

/**
 * Run on the main thread when a measurement upload fails on its first attempt: tells the user that
 * sending failed, with the HTTP status when there is one ([code] is -1 when there is none).
 */
class WorkerStatusRunnable(
    private val worker: ListenableWorker,
    private val code: Int
) : Runnable {

    override fun run() {
        val context = worker.applicationContext
        val message = context.getString(R.string.dialog_post_failed)
        // Example: a 500 status shows the message followed by "(500)", while -1 shows the message
        // alone.
        Toast.makeText(context, if (code == -1) message else "$message ($code)", Toast.LENGTH_LONG).show()
    }
}
