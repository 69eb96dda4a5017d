/*
 * Ends a user's session on the device and keeps the QR readings that are waiting to be sent.
 * loadQrDataMap and saveQrDataMap keep that map as one JSON object in a preferences file of its
 * own. That file is apart from the default preferences, which putString writes and clear empties.
 * execute runs clear first and then drops the web views' cookies.
 */
package util

import android.content.Context
import androidx.preference.PreferenceManager
import android.webkit.CookieManager
import androidx.core.content.edit
import org.json.JSONObject

/**
 * Session end helpers. The class is also the lock that start-up holds while it writes the device uuid.
 * The QR data map keeps the raw values of each QR reading queued in tb_sync, by its row id, until it is sent.
 */
object LogoutHelper {
    private const val PREFS = "qr_data"
    private const val KEY_MAP = "qr_data_map"

    @JvmStatic
    fun loadQrDataMap(context: Context): HashMap<Int, String>? {
        // The result is null only when no map was ever saved; a saved empty map reads back as an
        // empty map. JSON keys are strings, so each row id is turned back into an Int: the key "5"
        // gives row 5.
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_MAP, null) ?: return null
        val stored = JSONObject(json)
        val map = HashMap<Int, String>()
        for (key in stored.keys()) {
            map[key.toInt()] = stored.getString(key)
        }
        return map
    }

    @JvmStatic
    fun saveQrDataMap(context: Context, map: Map<Int, String>) {
        val json = JSONObject()
        for ((key, value) in map) {
            json.put(key.toString(), value)
        }
        // The whole map replaces the stored one in a single write, so a row left out of map is
        // dropped from the store.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit { putString(KEY_MAP, json.toString()) }
    }

    /** Keeps [value] under [key] in the default preferences (which [clear] removes). */
    @JvmStatic
    fun putString(context: Context, key: String, value: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit { putString(key, value) }
    }

    /** Removes the logged-in user's preference data kept on the device. */
    @JvmStatic
    fun clear(context: Context) {
        ClearDataHelper.clear(context)
    }

    /** Ends the session on the device: its data (see [clear]) and the web views' cookies. The caller moves to the login screen. */
    @JvmStatic
    fun execute(context: Context) {
        clear(context)
        // The null callback means nothing is told when removal finishes. flush then writes the
        // cookie store to persistent storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
