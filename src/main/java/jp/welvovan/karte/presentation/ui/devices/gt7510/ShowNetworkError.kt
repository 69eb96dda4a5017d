/*
 * Runs on each networkErrorEvent. OK reaches the activity's onConfirm, which restarts receiving
 * with deviceAddress, and Cancel reaches onCancel, which finishes the activity.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog

/**
 * Shows the connection retry prompt with OK and Cancel, tagged as confirmType 0; the emitted value
 * is ignored.
 */
internal class ShowNetworkError(private val activity: Gt7510Activity) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        BleConfirmDialog
            .Launcher
            .show(
                fragmentManager = activity.supportFragmentManager,
                title = "",
                text = activity.getString(R.string.retry_title_connection),
                confirmType = 0,
                positiveButtonText = activity.getString(R.string.common_ok),
                negativeButtonText = activity.getString(R.string.common_cancel),
            )
    }
}
