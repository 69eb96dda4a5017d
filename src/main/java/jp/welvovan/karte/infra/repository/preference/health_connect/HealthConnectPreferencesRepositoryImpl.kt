/*
 * Keeps Health Connect sync bookkeeping in a private SharedPreferences file. Times are stored as
 * ISO-8601 text from LocalDateTime.toString and read back with LocalDateTime.parse. Writes use
 * apply, so they reach memory at once and disk in the background.
 */
package jp.welvovan.karte.infra.repository.preference.health_connect

import android.content.Context
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Health Connect sync times in their own preferences file: the start of the last sync, the next
 * requested sync and how many syncs have been requested.
 */
class HealthConnectPreferencesRepositoryImpl(context: Context) : HealthConnectPreferencesRepository {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun setLastSyncTime(time: LocalDateTime) {
        preferences.edit().putString(KEY_LAST_SYNC_TIME, time.toString()).apply()
    }

    // Before the first sync, the start of today.
    override fun getLastSyncTime(): LocalDateTime =
        preferences.getString(KEY_LAST_SYNC_TIME, null)?.let { LocalDateTime.parse(it) }
            ?: LocalDate.now().atStartOfDay()

    /**
     * The time and the raised count are saved in one edit. For example, a stored count of 3
     * becomes 4; with none stored, the count reads 0 and is saved as 1.
     */
    override fun setNextSyncTime(time: LocalDateTime) {
        preferences.edit()
            .putString(KEY_NEXT_SYNC_TIME, time.toString())
            .putInt(KEY_SYNC_COUNT, getSyncCount() + 1)
            .apply()
    }

    /**
     * Removes every key, so the last sync time falls back to today's start and the count to 0.
     */
    override fun clear() {
        preferences.edit().clear().apply()
    }

    override fun getSyncCount(): Int = preferences.getInt(KEY_SYNC_COUNT, 0)

    private companion object {
        const val PREFS_NAME = "health_connect_preferences"
        const val KEY_LAST_SYNC_TIME = "last_sync_time"
        const val KEY_NEXT_SYNC_TIME = "next_sync_time"
        const val KEY_SYNC_COUNT = "sync_count"
    }
}
