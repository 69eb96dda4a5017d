package jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_add_update

import jp.welvovan.karte.models.sleep.SleepAddUpdateModel
import jp.welvovan.karte.models.sleep.SleepModel

import retrofit2.Call

/**
 * 睡眠登録/編集画面
 */
interface SleepAddUpdateUseCase {

    //睡眠登録/編集
    fun addOrUpdateSleep(patientId: String, uuid: String, requestModel: SleepAddUpdateModel): Call<SleepModel>
}
