/*
 * Meant to be posted to a BaseActivity's handler with a push message's data map. run builds an
 * AlertDialog from the title entry and the body entry, falling back to message when body is
 * absent. Nothing is shown when the activity is finishing or the map has no url.
 */
package jp.welvovan.karte.presentation.ui.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import jp.welvovan.karte.R
import util.Logger

/**
 * Shows a push message on the screen in front: its title and body, and a button that opens the
 * message's url.
 */
class PushNotificationRunnable(
    private val activity: BaseActivity,
    private val data: Map<String, String>
) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        val url = data["url"] ?: return
        AlertDialog.Builder(activity)
            .setTitle(data["title"])
            .setMessage(data["body"] ?: data["message"])
            .setPositiveButton(R.string.push_open) { _, _ ->
                try {
                    // A url that no installed app can handle is logged, and the screen stays as it
                    // is.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    Logger.error(e)
                }
            }
            .setNegativeButton(R.string.text_cancel, null)
            .show()
    }
}
