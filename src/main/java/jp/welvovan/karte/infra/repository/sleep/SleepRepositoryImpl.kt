/*
 * Adapts SleepApi to SleepRepository, returning unsent Retrofit Calls whose answers are parsed as
 * SleepModel or a list of them.
 */
package jp.welvovan.karte.infra.repository.sleep

import android.content.Context
import jp.welvovan.karte.infra.api.sleep.SleepApi
import jp.welvovan.karte.models.sleep.SleepAddUpdateModel
import jp.welvovan.karte.models.sleep.SleepModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class SleepRepositoryImpl(context: Context) : SleepRepository {

    /**
     * Built once per instance by createApi on the host mapped to SleepApi.
     */
    private val api = ApiClientFactory.createApi(context, SleepApi::class.java)

    // Deletes the sleep userId of the day targetDate (the delete of the sleep detail screen is its one caller);
    // the answer is that day as it is left.
    override fun getSleep(userId: String, targetDate: String): Call<SleepModel> = api.deleteSleep(userId, targetDate)

    /**
     * The body is sent as given; the answer is the saved record as a SleepModel.
     */
    override fun addSleep(body: SleepAddUpdateModel): Call<SleepModel> = api.addSleep(body)

    // Updates the sleep sleepId of the day userId.
    override fun updateSleep(userId: String, sleepId: String, body: SleepAddUpdateModel): Call<SleepModel> =
        api.updateSleep(sleepId, userId, body)

    // The two arguments are the first and the last day of the list.
    override fun getSleepList(userId: String, targetMonth: String): Call<List<SleepModel>> =
        api.searchSleeps(userId, targetMonth)
}
