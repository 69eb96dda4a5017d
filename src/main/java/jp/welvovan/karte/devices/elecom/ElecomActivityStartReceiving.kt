/*
 * Receives blood pressure readings within a three-minute limit, rejects any reading with a null or
 * empty date, then finishes the activity with the list. On any caught failure it resets the BLE
 * status and shows a timeout, date-error or general-error dialog, but only if the receiving job
 * exists and is not cancelled.
 */
package jp.welvovan.karte.devices.elecom

import jp.welvovan.karte.devices.elecom.ElecomActivity.Companion.finishWithBloodPressures
import jp.welvovan.karte.devices.common.BaseBluetoothPairReceiveActivity
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

internal suspend fun ElecomActivity.receiveAndFinish() {
    try {
        // 180_000 ms is three minutes; on expiry withTimeout throws TimeoutCancellationException,
        // which selects the timeout dialog below.
        val list = withTimeout(180_000L) {
            receiveBloodPressureData(this@receiveAndFinish)
        }
        // 測定時刻が空のデータがある場合 error
        val isError = list.any { data ->
            data.date.isNullOrEmpty()
        }
        if (isError) {
            // Thrown on purpose so the catch block picks the date-error dialog.
            throw IllegalArgumentException("date error")
        }
        finishWithBloodPressures(list)
    } catch (e: Exception) {
        val job = receivingJob
        if (job != null && !job.isCancelled) {
            updateBleStatus(BaseBluetoothPairReceiveActivity.BleStatus.READY_TO_RECEIVE)
            when (e) {
                is TimeoutCancellationException -> showConfirmDialog("", "", ReceivingTimeoutRetry(this), null)
                is IllegalArgumentException -> showConfirmDialog("測定時刻が取得できませんでした。", "[設定]>[システム]>[日付と時刻]から24時間表示をONにし、再測定してください。", ShowReceivingDateErrorAction(this), null)
                else -> showConfirmDialog("血圧登録エラー", "", ReceivingErrorRetry(this), null)
            }
        }
    }
    // Runs after both the success path and any caught exception.
    receivingJob = null
}
