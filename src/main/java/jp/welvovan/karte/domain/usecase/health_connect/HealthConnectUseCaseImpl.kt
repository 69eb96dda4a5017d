/*
 * Stores a sync window in the Health Connect preferences and reads health records from the
 * repository, starting at that window's start day. setSyncStartTime and setSyncEndTime write the
 * two stored times, and startSync clears them. readHealthRecords depends on whatever start time
 * was written last.
 */
package jp.welvovan.karte.domain.usecase.health_connect

import healthconnect.HealthRecord
import java.time.LocalDateTime
import javax.inject.Inject
import jp.welvovan.karte.infra.repository.health_connect.HealthConnectRepository
import jp.welvovan.karte.infra.repository.preference.health_connect.HealthConnectPreferencesRepository

/**
 * The steps are read from the start of the last successful sync's day on, so each day is sent whole;
 * the sync times and the count of requested syncs are kept in the Health Connect preferences.
 */
class HealthConnectUseCaseImpl @Inject constructor(
    private val healthConnectRepository: HealthConnectRepository,
    private val healthConnectPreferencesRepository: HealthConnectPreferencesRepository
) : HealthConnectUseCase {

    override fun getRecordCount(): Int = healthConnectPreferencesRepository.getSyncCount()

    // One more permission request answered: the count is the one setNextSyncTime keeps.
    override fun incrementRecordCount() {
        healthConnectPreferencesRepository.setNextSyncTime(LocalDateTime.now())
    }

    // Starts over: the stored times and count are dropped, so the next read starts at the start of today.
    override fun startSync() {
        healthConnectPreferencesRepository.clear()
    }

    override fun setSyncStartTime(time: LocalDateTime) {
        healthConnectPreferencesRepository.setLastSyncTime(time)
    }

    override fun setSyncEndTime(time: LocalDateTime) {
        healthConnectPreferencesRepository.setNextSyncTime(time)
    }

    /**
     * Example: a stored start time of 14:20 on some day moves back to 00:00 that day, so records
     * from earlier that morning are read again. Being suspend, it must be called from a coroutine.
     */
    override suspend fun readHealthRecords(): List<HealthRecord>? =
        healthConnectRepository.getHealthConnectRecords(healthConnectPreferencesRepository.getLastSyncTime().toLocalDate().atStartOfDay())
}
