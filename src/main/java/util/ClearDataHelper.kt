/*
 * Wipes the app's default preference file.
 */
package util

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Clears the preference data the app keeps for the logged-in user.
 */
object ClearDataHelper {
    @JvmStatic
    fun clear(context: Context) {
        // apply writes in the background. Only the default file is cleared, so separate files such
        // as PREF_UUID keep their data.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply()
    }
}
