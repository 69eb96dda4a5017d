/*
 * Chooses between creating and updating a sleep record and returns the repository's unexecuted
 * Retrofit call. An empty patientId selects addSleep with only the request model. Any other value
 * selects updateSleep with uuid and patientId.
 */
package jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_add_update

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.sleep.SleepRepository
import jp.welvovan.karte.models.sleep.SleepAddUpdateModel
import jp.welvovan.karte.models.sleep.SleepModel
import retrofit2.Call

class SleepAddUpdateUseCaseImpl @Inject constructor(
    private val sleepRepository: SleepRepository
) : SleepAddUpdateUseCase {
    // The caller passes the sleep id ("" for a new record) and the record date.
    override fun addOrUpdateSleep(patientId: String, uuid: String, requestModel: SleepAddUpdateModel): Call<SleepModel> =
        if (patientId.isEmpty()) sleepRepository.addSleep(requestModel)
        else sleepRepository.updateSleep(uuid, patientId, requestModel)
}
