/*
 * Keeps a per-install random id and decides whether the app must be updated. The id is made on
 * first request and stored in its own preference file. The update check compares this build's
 * version name, part by part, with a version string the caller gives.
 */
package util

import android.content.Context
import android.os.Build
import java.util.UUID

/**
 * The device's id (the UUID that the app keeps in the PREF_UUID preferences and sends in the UUID
 * header) and the check of the app version against the one the server requires.
 */
object DeviceIdProvider {
    private const val PREF_NAME = "PREF_UUID"
    private const val KEY_UUID = "uuid"

    /** The version name of this build (the manifest's android:versionName). */
    private const val VERSION_NAME = "2.11.1"

    /** The stored device UUID; one is made and stored when none is there yet. */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // A stored id is returned as it is, so the id stays the same across calls and restarts
        // until the app data is cleared.
        preferences.getString(KEY_UUID, null)?.let { return it }
        val uuid = UUID.randomUUID().toString()
        // commit writes synchronously, so the id is on disk before it is returned.
        preferences.edit().putString(KEY_UUID, uuid).commit()
        return uuid
    }

    /**
     * True when this device can run the required version (its API level is at least
     * [apiLowerVersion]) and this build is older than [requiredVersion] ("x.y.z").
     */
    @JvmStatic
    fun isUpdateRequired(apiLowerVersion: Int, requiredVersion: String): Boolean {
        // A blank required version, or a device below the API floor, never triggers an update.
        if (requiredVersion.isBlank() || Build.VERSION.SDK_INT < apiLowerVersion) {
            return false
        }
        return compareVersions(VERSION_NAME, requiredVersion) < 0
    }

    private fun compareVersions(left: String, right: String): Int {
        // Each dotted part becomes a number, and non-numbers and missing parts count as 0. For
        // example, "2.11" equals "2.11.0", and 11 beats 9 because parts compare as numbers.
        val l = left.trim().split(".").map { it.toIntOrNull() ?: 0 }
        val r = right.trim().split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(l.size, r.size)) {
            // The first differing part decides. For example, against "2.12.0" the second part
            // gives 11 < 12, so the result is -1 and an update is required.
            val c = compareValues(l.getOrElse(i) { 0 }, r.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
