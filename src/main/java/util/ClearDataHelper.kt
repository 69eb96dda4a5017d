package util

import android.content.Context
import androidx.preference.PreferenceManager
import java.io.File

/**
 * Clears the preference data the app keeps for the logged-in user: the default preferences and
 * every other preference file of the app (push setting, device links, sync times ...).
 */
object ClearDataHelper {
    @JvmStatic
    fun clear(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply()
        File(context.applicationInfo.dataDir, "shared_prefs").list()?.forEach {
            context.getSharedPreferences(it.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
