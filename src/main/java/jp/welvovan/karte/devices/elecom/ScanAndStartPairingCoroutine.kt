/*
 * Runs scan-and-pair under a timeout, then starts data reception on success, or resets the BLE
 * status to READY_TO_PAIR on any exception. A timeout or a PairingErrorException also shows a
 * failure dialog whose action resets the status again.
 */
package jp.welvovan.karte.devices.elecom

import jp.welvovan.karte.devices.elecom.ElecomActivity.Companion.startReceiving
import jp.welvovan.karte.devices.common.BaseBluetoothPairReceiveActivity
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class ScanAndStartPairingCoroutine(private val activity: ElecomActivity){
    //region public methods
    suspend fun scanAndStartPairing() {
        var error: Exception? = null
        var completed = false
        try {
            // 60000 ms is 60 seconds for the search and the pairing together. When it expires,
            // both are cancelled and their cancellation handlers run.
            withTimeout(60000L) {
                ScanAndPairCoroutine(activity).scanAndPair()
            }
            completed = true
        } catch (e: Exception) {
            error = e
            completed = false
        }

        // Any other exception type only resets the status and shows no dialog.
        if (error != null) {
            activity.updateBleStatus(BaseBluetoothPairReceiveActivity.BleStatus.READY_TO_PAIR)
            if (error is TimeoutCancellationException) {
                activity.showConfirmDialog("ペアリング失敗", "ペアリングに失敗しました。\nもう一度お試しください", ShowPairingTimeoutErrorAction(activity), null)
            } else if (error is PairingErrorException) {
                activity.showConfirmDialog("ペアリング失敗", "ペアリングに失敗しました。\nもう一度お試しください", ShowPairingTimeoutErrorAction(activity), null)
            }
        }
        if(completed) {
            activity.startReceiving()
        }
    }
    //endregion
}
