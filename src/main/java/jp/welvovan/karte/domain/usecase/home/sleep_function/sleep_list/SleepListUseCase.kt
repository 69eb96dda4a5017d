/*
 * Declares reading the list of sleep records for a date string and a patient id.
 */
package jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_list

import jp.welvovan.karte.models.sleep.SleepModel

import retrofit2.Call

/**
 * 睡眠一覧画面
 */
interface SleepListUseCase {
    fun getSleepList(dateString: String, patientId: String): Call<List<SleepModel>>
}
