/*
 * Sends step records and reports the outcome as a Flow of Resource; the Flow may be null.
 */
package jp.welvovan.karte.infra.repository.activities

import jp.welvovan.karte.models.activities.StepRequestModel
import jp.welvovan.karte.presentation.livedata.Resource
import kotlinx.coroutines.flow.Flow

interface ActivitiesRepository {
    fun postHealthConnectSteps(body: List<StepRequestModel>): Flow<Resource<Void>>?
}
