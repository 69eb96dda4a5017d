/*
 * Validates a manually entered sleep period, then sends it to be added or updated and reports the
 * outcome through LiveData. Order matters: the interval-length, start-before-end and
 * not-after-record-day checks run before the network check. Loading state and the `inProgress`
 * flag are only touched once every check passes. The response is routed to `sleepData` on success
 * with data, to `duplicateEvent` on Failure, and otherwise to `errorMessage`. `errorMessage`,
 * `loadingEvent` and `duplicateEvent` come from `BaseViewModel`.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import jp.welvovan.karte.utils.NetworkUtils

import java.util.Date

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_add_update.SleepAddUpdateUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.sleep.DispType
import jp.welvovan.karte.models.sleep.SleepAddUpdateDetailModel
import jp.welvovan.karte.models.sleep.SleepAddUpdateModel
import jp.welvovan.karte.models.sleep.SleepAddUpdateRecordDataModel
import jp.welvovan.karte.models.sleep.SleepDetailModel
import jp.welvovan.karte.models.sleep.SleepModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract

import util.DateFormatter
import util.Logger

class SleepAddUpdateViewModel @Inject constructor(
    context: Context,
    trackerUseCase: TrackerUseCase,
    sleepAddUpdateUseCase: SleepAddUpdateUseCase
): BaseViewModel(), TrackerContract.ViewModel {

    /**
     * メンバ変数
     */
    val context = context

    /**
     * トラッキング,取得・登録・更新など外部とやりとりする処理UseCase
     */
    val trackerUseCase = trackerUseCase
    val sleepAddUpdateUseCase = sleepAddUpdateUseCase

    val flagData = MutableLiveData<Boolean>()

    /**
     * 睡眠データ を 追加・更新 をしたらnotifyするイベント
     */
    val sleepData = MutableLiveData<SleepModel>()

    /**
     * 多重送信チェック
     */
    var inProgress = false

    /**
     * 睡眠 登録・更新
     */
    fun sleepAddUpdate(recordDate: String, sleepDetail: SleepDetailModel) = viewModelScope.launch {

        // 入力チェック 【就寝時刻と起床時刻】
        // 就寝＞起床の場合エラー
        // 就寝〜起床 10分間〜24時間内じゃない場合エラー
        val startDateTime: String = sleepDetail.startDatetime
        val endDateTime: String = sleepDetail.endDatetime
        Logger.log("### recordDate:[" + recordDate + "] startDatetime:[" + startDateTime + "] endDatetime:[" + endDateTime + "] ###")
        // 日付Date型に変換
        val startDate: Date = DateFormatter.toDate(sleepDetail.startDatetime)
        // Both times become epoch milliseconds so their difference below is in milliseconds.
        val startDateToLong = startDate.time
        val endDate: Date = DateFormatter.toDate(sleepDetail.endDatetime)
        val endDateToLong = endDate.time
        // 時間差分
        val diff = endDateToLong - startDateToLong

        Logger.log("### 就寝時刻 〜 起床時刻の間隔チェック(10分間〜24時間):[$diff] ###")

        // Rejects non-negative gaps under 600000 ms (10 minutes) and gaps over 86400000 ms (24
        // hours). For example, 23:00 to 23:05 gives 300000 and fails, while exactly 10 minutes or
        // exactly 24 hours passes. A negative gap skips this test and is caught by the next one.
        if ((diff >= 0 && diff < (10 * 60 * 1000)) || diff > (24 * 60 * 60 * 1000)) {
            errorMessage.setValue(context.getString(R.string.sleep_add_update_error_time))
            return@launch
        }
        // 就寝時刻 < 起床時刻になっているかチェック
        Logger.log("### 就寝時刻 < 起床時刻になっているかチェック ###")
        // End before start, such as a bedtime of 07:00 with a wake time of 06:00, is reported with
        // its own message.
        if (startDateToLong > endDateToLong) {
            errorMessage.setValue(context.getString(R.string.sleep_time_check))
            return@launch
        }
        // 起床時刻が未来になっていないかチェック
        Logger.log("### 起床時刻が未来になっていないかチェック ###")
        // 画面の日付データ
        val dateText: String = recordDate + " 23:59:59"
        // The limit is the last second of the record date, not the current clock, so a wake time
        // on the following day is rejected.
        val endDate2: Date = DateFormatter.toDate(dateText)
        val nowDateToLong = endDate2.time

        Logger.log("### nowDateToLong:[" + nowDateToLong + "] endDateToLong:[" + endDateToLong + "] ###")
        if (endDateToLong > nowDateToLong) {
            errorMessage.setValue(context.getString(R.string.sleep_future_check))
            return@launch
        }

        // ネットワーク未接続時の処理
        val noNet = !NetworkUtils.isNetworkConnect(context)

        if (noNet) {
            val msg = context.getString(R.string.response_error)
            errorMessage.setValue(AlertMessageModel(null, msg, false))
            return@launch
        }

        // Reached only after every validation passed, so early returns never leave loading shown
        // or `inProgress` set.
        loadingEvent.setValue(true)

        inProgress = true

        val res = apiCall {
            // The request passes the detail's id and the record date. The body wraps the single
            // start/end pair in a one-element list tagged as a manual entry.
            sleepAddUpdateUseCase.addOrUpdateSleep(sleepDetail.id, recordDate, SleepAddUpdateModel(recordDate,
                    SleepAddUpdateRecordDataModel(listOf(SleepAddUpdateDetailModel(sleepDetail.startDatetime, sleepDetail.endDatetime,
                        DispType.MANUAL.dispType)))))
        }

        // A Success without data is shown as a failure. Every Failure is treated as a duplicate
        // entry, and any other result gets the generic failure message.
        if (res is Resource.Success) {
            val data = res.data
            if (data != null) {
                sleepData.setValue(data)
            } else {
                errorMessage.setValue(AlertMessageModel(null, context.getString(R.string.response_sleep_failure), false))
            }
        } else if (res is Resource.Failure) {
            // 重複データ
            duplicateEvent.setValue(true)
        } else {
            errorMessage.setValue(AlertMessageModel(null, context.getString(R.string.response_sleep_failure), false))
        }

        // None of the result branches returns early, so this reset and hiding the loading
        // indicator follow every completed request.
        inProgress = false

        loadingEvent.setValue(false)

    }

}
