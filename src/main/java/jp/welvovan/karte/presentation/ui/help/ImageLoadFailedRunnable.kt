/*
 * When run, shows a short toast with the general error string, using the help activity as its
 * context.
 */
package jp.welvovan.karte.presentation.ui.help

import android.widget.Toast
import jp.welvovan.karte.R

/** After the help image failed to load: the general error message. */
class ImageLoadFailedRunnable(private val activity: HelpActivity) : Runnable {
    override fun run() {
        Toast.makeText(activity, R.string.error_message_general, Toast.LENGTH_SHORT).show()
    }
}
