/*
 * Holds the preference storage and a JSON converter as process-wide globals.
 */
package preference

import android.content.SharedPreferences
import json.GsonConverter

/** The app-wide preferences and the converter that stores objects in them as JSON; set once in KarteApplication. */
object PreferenceStore {
    /**
     * Both fields are null until startup sets them, so every reader must handle null.
     */
    @JvmField var preferences: SharedPreferences? = null
    @JvmField var converter: GsonConverter? = null
}
