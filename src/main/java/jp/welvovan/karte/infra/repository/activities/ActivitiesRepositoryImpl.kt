/*
 * Sends step counts as a cold Flow: nothing is posted until the flow is collected, and each
 * collection posts again. Any exception from the post goes, together with the collector, to
 * postHealthConnectStepsApiCallError and does not reach the collector.
 */
package jp.welvovan.karte.infra.repository.activities

import android.content.Context
import jp.welvovan.karte.models.activities.StepRequestModel
import jp.welvovan.karte.presentation.livedata.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class ActivitiesRepositoryImpl(val context: Context) : ActivitiesRepository {

    override fun postHealthConnectSteps(body: List<StepRequestModel>): Flow<Resource<Void>>? =
        flow { postHealthConnectStepsApiCall(body, this) }
            .catch { postHealthConnectStepsApiCallError(this, it) }
}
