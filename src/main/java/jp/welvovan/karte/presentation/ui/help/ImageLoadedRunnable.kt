/*
 * When run, makes the help image button visible; as a view change, it must run on the main thread.
 */
package jp.welvovan.karte.presentation.ui.help

import android.view.View

/** After the help image has loaded: its button shows. */
class ImageLoadedRunnable(private val activity: HelpActivity) : Runnable {
    override fun run() {
        activity.binding.helpImageButton.visibility = View.VISIBLE
    }
}
