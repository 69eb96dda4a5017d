/*
 * Called by unpair when removeBond reported success but the device still reads as bonded
 * immediately afterwards. OK finishes the activity through type 4.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog

internal class ShowUnpairingTimedOut(private val activity: Gt7510Activity) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // This uses the same unpairing title and confirmType 4, but with the timeout text and only
        // an OK button.
        BleConfirmDialog
            .Launcher
            .show(
                activity.supportFragmentManager,
                activity.getString(R.string.confirm_unpairing_title),
                activity.getString(R.string.confirm_unpairing_timeout_text),
                4,
                activity.getString(R.string.common_ok),
                null
            )
    }
}
