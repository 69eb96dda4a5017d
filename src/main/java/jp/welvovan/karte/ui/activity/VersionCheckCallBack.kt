/*
 * Parses the version check's JSON body with Gson and hands the android section's lower version and
 * required version to DeviceIdProvider.isUpdateRequired. When an update is required and no
 * GoPlayStoreActivity is already showing, it opens that screen with the store URL and the update
 * message, then finishes the calling activity.
 */
package jp.welvovan.karte.ui.activity

import android.content.Intent
import com.google.gson.Gson
import jp.welvovan.karte.models.version.VersionModel
import jp.welvovan.karte.network.CallBack
import util.DeviceIdProvider
import util.Logger

/**
 * Result of NetworkCheckActivity's version check (version.json): when this build is older than the
 * required version, the update screen opens (once) and the checking screen closes.
 */
class VersionCheckCallBack(private val activity: NetworkCheckActivity) : CallBack {

    override fun onResult(code: Int, message: String?) {
        // A non-200 code or a null body ends the check with no action.
        if (code != 200 || message == null) {
            return
        }
        try {
            val android = Gson().fromJson(message, VersionModel::class.java).android
            // Missing fields fall back to 21 for apiLowerVersion and to an empty string for
            // requiredVersion. A non-numeric apiLowerVersion throws from toInt and lands in the
            // catch below.
            if (DeviceIdProvider.isUpdateRequired(android.apiLowerVersion?.toInt() ?: 21, android.requiredVersion ?: "")
                && !GoPlayStoreActivity.isShowing) {
                val intent = Intent(activity, GoPlayStoreActivity::class.java).apply {
                    putExtra("key_store_url", android.updateUrl)
                    putExtra("key_update_message", android.updateMessage)
                }
                activity.startActivity(intent)
                activity.finish()
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    override fun onComplete() {}
}
