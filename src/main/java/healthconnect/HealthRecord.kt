package healthconnect

import java.time.Instant
import java.time.ZoneOffset

/** One steps record read from Health Connect: its interval, step count and the app that wrote it. */
data class HealthRecord(
    val startTime: Instant,
    val startZoneOffset: ZoneOffset?,
    val endTime: Instant,
    val endZoneOffset: ZoneOffset?,
    val count: Long,
    val dataOrigin: String
)
