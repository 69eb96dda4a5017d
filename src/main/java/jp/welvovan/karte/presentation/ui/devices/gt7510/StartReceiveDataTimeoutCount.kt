/*
 * Waits three minutes and, if no data has arrived and the activity is not finishing, shows a
 * timeout dialog and then disconnects, unbinds the service and clears the connected flag.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog
import kotlinx.coroutines.delay

internal suspend fun Gt7510Activity.startReceiveDataTimeoutCount() {
    // 180000 ms is three minutes.
    delay(180000L)
    // Either early return skips both the dialog and the teardown.
    if (isDataReceived) return
    if (isFinishing) return
    BleConfirmDialog
        .Launcher
        .show(
            fragmentManager = supportFragmentManager,
            title = getString(R.string.timeout_title_communication),
            text = getString(R.string.timeout_text_communication),
            confirmType = 3,
            positiveButtonText = getString(R.string.common_ok),
            negativeButtonText = null,
        )
    disconnect()
    unbindService(serviceConnection)
    isConnected = false
}
