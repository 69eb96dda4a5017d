/*
 * Returns the repository's sleep list for the date string and patient id as an unexecuted Retrofit
 * call, passing both values on unchanged.
 */
package jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_list

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.sleep.SleepRepository
import jp.welvovan.karte.models.sleep.SleepModel
import retrofit2.Call

class SleepListUseCaseImpl @Inject constructor(
    private val sleepRepository: SleepRepository
) : SleepListUseCase {
    override fun getSleepList(dateString: String, patientId: String): Call<List<SleepModel>> =
        sleepRepository.getSleepList(dateString, patientId)
}
