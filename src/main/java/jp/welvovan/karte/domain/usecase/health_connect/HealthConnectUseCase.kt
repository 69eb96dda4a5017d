/*
 * Declares Health Connect operations: a record counter, starting a sync, setting sync start and
 * end times, and a suspending read that may return null.
 */
package jp.welvovan.karte.domain.usecase.health_connect

import java.time.LocalDateTime

import healthconnect.HealthRecord

/**
 * ヘルスコネクトのUseCase
 */
interface HealthConnectUseCase {
    fun getRecordCount(): Int
    fun incrementRecordCount()
    fun startSync()
    fun setSyncStartTime(time: LocalDateTime)
    fun setSyncEndTime(time: LocalDateTime)
    suspend fun readHealthRecords(): List<HealthRecord>?
}
