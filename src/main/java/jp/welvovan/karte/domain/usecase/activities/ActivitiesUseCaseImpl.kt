/*
 * Groups Health Connect step records by calendar day, builds one request per day in date order,
 * and posts the list through the repository, returning its flow.
 */
package jp.welvovan.karte.domain.usecase.activities

import healthconnect.HealthRecord
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import jp.welvovan.karte.infra.repository.activities.ActivitiesRepository
import jp.welvovan.karte.models.activities.StepRequestModel
import jp.welvovan.karte.models.activities.StepRequestRecordDataModel
import jp.welvovan.karte.models.activities.StepRequestWalkingModel
import jp.welvovan.karte.presentation.livedata.Resource
import kotlinx.coroutines.flow.Flow

/**
 * Sends the steps read from Health Connect: one record per day (the day in the record's own zone,
 * else the device's) with that day's step total.
 */
class ActivitiesUseCaseImpl @Inject constructor(
    private val activitiesRepository: ActivitiesRepository
) : ActivitiesUseCase {

    override suspend fun getActivities(items: List<HealthRecord>): Flow<Resource<Void?>?>? {
        // The time is taken once, so every day's request carries the same recorded time, in device
        // local time.
        val recordedAt = LocalDateTime.now().format(RECORDED_AT_FORMAT)
        // A record's day comes from its start time in its start offset, or in the device zone when
        // the offset is null. For example, a walk starting at 23:30 at +09:00 on the 1st counts
        // for the 1st even if it ends on the 2nd. Sorting puts the days in date order, and an
        // empty input posts an empty list.
        val body = items
            .groupBy { it.startTime.atZone(it.startZoneOffset ?: ZoneId.systemDefault()).toLocalDate() }
            .toSortedMap()
            .map { (date, records) ->
                StepRequestModel(
                    recordDate = date.toString(),
                    recordData = StepRequestRecordDataModel(
                        listOf(StepRequestWalkingModel(stepCount = records.sumOf { it.count }.toInt()))
                    ),
                    recorededAt = recordedAt
                )
            }
        return activitiesRepository.postHealthConnectSteps(body)
    }

    private companion object {
        val RECORDED_AT_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
