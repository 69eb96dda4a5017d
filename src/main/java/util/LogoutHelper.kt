package util

import android.content.Context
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
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit { putString(KEY_MAP, json.toString()) }
    }
}
