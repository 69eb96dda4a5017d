/*
 * Runs on each otherErrorEvent. The activity handles type 1 exactly like type 0, so OK restarts
 * receiving from the stored address and Cancel closes the screen.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog

/**
 * Shows the connection timeout prompt with OK and Cancel, tagged as confirmType 1, unlike the
 * retry prompt's 0.
 */
internal class ShowOtherError(private val activity: Gt7510Activity) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        BleConfirmDialog
            .Launcher
            .show(
                fragmentManager = activity.supportFragmentManager,
                title = "",
                text = activity.getString(R.string.timeout_title_connection),
                confirmType = 1,
                positiveButtonText = activity.getString(R.string.common_ok),
                negativeButtonText = activity.getString(R.string.common_cancel),
            )
    }
}
