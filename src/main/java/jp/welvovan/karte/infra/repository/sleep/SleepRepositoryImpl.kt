package jp.welvovan.karte.infra.repository.sleep

import android.content.Context
import jp.welvovan.karte.infra.api.sleep.SleepApi
import jp.welvovan.karte.infra.repository.MappedCall
import jp.welvovan.karte.models.sleep.SleepAddUpdateModel
import jp.welvovan.karte.models.sleep.SleepModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class SleepRepositoryImpl(context: Context) : SleepRepository {

    private val api = ApiClientFactory.createApi(context, SleepApi::class.java)

    // The sleep userId of the day targetDate, read from that day's records (null when absent).
    override fun getSleep(userId: String, targetDate: String): Call<SleepModel> =
        MappedCall(api.searchSleeps(targetDate, targetDate)) { days ->
            days.orEmpty().firstNotNullOfOrNull { day ->
                if (day.id == userId) day
                else day.recordData.sleeps?.firstOrNull { it.id == userId }
                    ?.let { day.copy(recordData = day.recordData.copy(sleeps = listOf(it))) }
            }
        }

    override fun addSleep(body: SleepAddUpdateModel): Call<SleepModel> = api.addSleep(body)

    // Updates the sleep sleepId of the day userId.
    override fun updateSleep(userId: String, sleepId: String, body: SleepAddUpdateModel): Call<SleepModel> =
        api.updateSleep(sleepId, userId, body)

    // The two arguments are the first and the last day of the list.
    override fun getSleepList(userId: String, targetMonth: String): Call<List<SleepModel>> =
        api.searchSleeps(userId, targetMonth)
}
