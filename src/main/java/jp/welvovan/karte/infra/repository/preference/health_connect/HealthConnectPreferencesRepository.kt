/*
 * Declares stored Health Connect sync state: last and next sync times, a sync count, and clearing.
 */
package jp.welvovan.karte.infra.repository.preference.health_connect

import java.time.LocalDateTime

interface HealthConnectPreferencesRepository {
    fun setLastSyncTime(time: LocalDateTime)
    fun getLastSyncTime(): LocalDateTime
    fun setNextSyncTime(time: LocalDateTime)
    fun clear()
    fun getSyncCount(): Int
}
