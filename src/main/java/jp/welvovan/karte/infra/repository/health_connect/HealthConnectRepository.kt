/*
 * Suspends to read health records for a date; the result may be null or a list, so callers must
 * handle both.
 */
package jp.welvovan.karte.infra.repository.health_connect

import java.time.LocalDateTime
import healthconnect.HealthRecord

interface HealthConnectRepository {
    suspend fun getHealthConnectRecords(date: LocalDateTime): List<HealthRecord>?
}
