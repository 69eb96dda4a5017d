/*
 * Receives Firebase push messages and, only when the "NotificationPush" preference holds the
 * string "true" and currentBaseActivity is set, posts a PushNotificationRunnable with the message
 * data to that activity's handler, provided the data has a "url" value. A new registration token
 * is saved to the default shared preferences, and FCM_TOKEN_STATUS is reset to false at the same
 * time.
 */
package jp.welvovan.karte.services

import android.preference.PreferenceManager
import androidx.core.content.edit
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.base.PushNotificationRunnable


class KarteFirebaseMessagingService : FirebaseMessagingService() {
    interface Messageback
    override fun onMessageReceived(message: RemoteMessage) {

        super.onMessageReceived(message)
        val data = message.data

        val contextPreferences = ContextPreferences(this)
        val settings = contextPreferences.context.getSharedPreferences("NotificationPush", 0)
        val permittedStatus = settings.getString("NotificationPush", null)

        // A missing preference (null) is treated like any value other than "true": the message is
        // dropped.
        if (permittedStatus != null) {
            if (permittedStatus == "true") {
                currentBaseActivity?.let {
                    val url = data.getOrDefault("url", null)
                    if (url != null) {
                        it.handler!!.post(PushNotificationRunnable(it, data))
                    }
                }
            }
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val sp = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        sp.edit {
            putBoolean("FCM_TOKEN_STATUS", false)
            putString("FCM_TOKEN", token)
        }
    }

    companion object {
        @JvmField
        var currentBaseActivity: BaseActivity? = null
    }
}
