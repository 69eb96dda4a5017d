// Stands in for the Health Connect service (the Health Connect app, or the platform's service from Android 14 on),
// which can't be had here: a HealthConnectClient holding in memory the records a run or test writes into it and the
// permissions granted to the app. Runs and tests hand it out where the library's HealthConnectClient.getOrCreate
// would reach the service (a Robolectric shadow of the library's companion).
package healthconnect

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.ZoneId
import kotlin.reflect.KClass

object HealthConnectStandIn : HealthConnectClient, PermissionController {
    /** The records in the store, as written. */
    val records = mutableListOf<Record>()

    /** The permissions the user has granted to the app. */
    val granted = mutableSetOf<String>()

    fun reset() {
        records.clear()
        granted.clear()
    }

    override val permissionController: PermissionController get() = this

    override suspend fun getGrantedPermissions(): Set<String> = granted.toSet()

    override suspend fun revokeAllPermissions() = granted.clear()

    /**
     * Records are stored without any check of the write permission, and the response gives back
     * each record's own metadata id, where the service requires write permission and assigns new
     * ids.
     */
    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse {
        this.records += records
        return InsertRecordsResponse(records.map { it.metadata.id })
    }

    /**
     * The steps records (the only kind the app reads) that start in the filter's range (local times in the record's own
     * zone); like the service, refused unless the app holds the steps read permission.
     */
    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        // Asking for another record type gives an empty list and still needs the steps permission,
        // where the service checks the permission for the type asked; paging, order and
        // data-origin filters are ignored and no page token is returned.
        if (HealthPermission.getReadPermission(StepsRecord::class) !in granted) throw SecurityException("READ_STEPS not granted")
        val found = records.filterIsInstance<StepsRecord>()
            .filter { request.recordType.isInstance(it) && inRange(it, request.timeRangeFilter) }
            .map { request.recordType.javaObjectType.cast(it) }
        return ReadRecordsResponse(found, null)
    }

    private fun inRange(r: StepsRecord, f: TimeRangeFilter): Boolean {
        val local = r.startTime.atZone(r.startZoneOffset ?: ZoneId.systemDefault()).toLocalDateTime()
        return (f.startTime?.let { !r.startTime.isBefore(it) } ?: true) &&
            (f.endTime?.let { r.startTime.isBefore(it) } ?: true) &&
            (f.localStartTime?.let { !local.isBefore(it) } ?: true) &&
            (f.localEndTime?.let { local.isBefore(it) } ?: true)
    }

    /**
     * Every member routed here throws, where the service would update, delete, aggregate or report
     * changes.
     */
    private fun absent(): Nothing = throw UnsupportedOperationException("not held by the Health Connect stand-in")

    override suspend fun updateRecords(records: List<Record>) = absent()
    override suspend fun deleteRecords(recordType: KClass<out Record>, recordIdsList: List<String>, clientRecordIdsList: List<String>) = absent()
    override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) = absent()
    override suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> = absent()
    override suspend fun aggregate(request: AggregateRequest): AggregationResult = absent()
    override suspend fun aggregateGroupByDuration(request: AggregateGroupByDurationRequest): List<AggregationResultGroupedByDuration> = absent()
    override suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> = absent()
    override suspend fun getChangesToken(request: ChangesTokenRequest): String = absent()
    override suspend fun getChanges(changesToken: String): ChangesResponse = absent()
}
