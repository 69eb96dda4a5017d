/*
 * Declares sleep record calls: read one record by user and date, list a month, add one, and update
 * one by user and sleep id, each as an unexecuted Retrofit Call.
 */
package jp.welvovan.karte.infra.repository.sleep

import jp.welvovan.karte.models.sleep.SleepAddUpdateModel
import jp.welvovan.karte.models.sleep.SleepModel

import retrofit2.Call

interface SleepRepository {
    fun getSleep(userId: String, targetDate: String): Call<SleepModel>
    fun addSleep(body: SleepAddUpdateModel): Call<SleepModel>
    fun updateSleep(userId: String, sleepId: String, body: SleepAddUpdateModel): Call<SleepModel>
    fun getSleepList(userId: String, targetMonth: String): Call<List<SleepModel>>
}
