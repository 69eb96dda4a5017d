/*
 * Returns the repository's request for one sleep record, found by date string and uuid, as an
 * unexecuted Retrofit call; nothing is checked here.
 */
package jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_detail

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.sleep.SleepRepository
import jp.welvovan.karte.models.sleep.SleepModel
import retrofit2.Call

class SleepDetailUseCaseImpl @Inject constructor(
    private val sleepRepository: SleepRepository
) : SleepDetailUseCase {
    override fun getSleepDetail(dateString: String, uuid: String): Call<SleepModel> = sleepRepository.getSleep(dateString, uuid)
}
