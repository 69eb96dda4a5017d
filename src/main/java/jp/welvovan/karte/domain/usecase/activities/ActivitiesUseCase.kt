/*
 * Declares one suspending call that takes health records and returns a nullable flow of nullable
 * resources.
 */
package jp.welvovan.karte.domain.usecase.activities

import healthconnect.HealthRecord
import jp.welvovan.karte.presentation.livedata.Resource
import kotlinx.coroutines.flow.Flow

interface ActivitiesUseCase {
  suspend fun getActivities(items: List<HealthRecord>): Flow<Resource<Void?>?>?
}
