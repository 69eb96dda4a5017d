/*
 * Reads every steps record Health Connect holds after the given local time and maps each into a
 * HealthRecord with its times, zone offsets, count and writing package. Returning null instead of
 * an empty list lets callers tell an unavailable SDK apart from a period with no steps.
 */
package jp.welvovan.karte.infra.repository.health_connect

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import healthconnect.HealthRecord
import jp.welvovan.karte.extensions.healthConnectClient
import java.time.LocalDateTime

/** Steps records from Health Connect; null when Health Connect is not available on the device. */
class HealthConnectRepositoryImpl(private val context: Context) : HealthConnectRepository {

    // The steps written from date (local time) up to now.
    override suspend fun getHealthConnectRecords(date: LocalDateTime): List<HealthRecord>? {
        if (HealthConnectClient.getSdkStatus(context) != HealthConnectClient.SDK_AVAILABLE) {
            return null
        }
        val client = healthConnectClient(context)
        val records = mutableListOf<StepsRecord>()
        var pageToken: String? = null
        // Results come in pages. The loop repeats the request with the last page token until a
        // null or empty token comes back, so records ends up holding every page.
        do {
            val response = client.readRecords(
                ReadRecordsRequest(StepsRecord::class, TimeRangeFilter.after(date), pageToken = pageToken)
            )
            records += response.records
            pageToken = response.pageToken
        } while (!pageToken.isNullOrEmpty())
        return records.map {
            HealthRecord(
                startTime = it.startTime,
                startZoneOffset = it.startZoneOffset,
                endTime = it.endTime,
                endZoneOffset = it.endZoneOffset,
                count = it.count,
                dataOrigin = it.metadata.dataOrigin.packageName
            )
        }
    }
}
