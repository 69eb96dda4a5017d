/*
 * Declares reading one sleep record, identified by a date string and a uuid.
 */
package jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_detail

import jp.welvovan.karte.models.sleep.SleepModel

import retrofit2.Call

/**
 * 睡眠詳細画面
 */
interface SleepDetailUseCase {

    fun getSleepDetail(dateString: String,uuid :String): Call<SleepModel>
}
