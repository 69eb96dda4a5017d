/*
 * Called by unpair when removeBond threw or returned false. The Room and preference entries are
 * already cleared by then, and OK closes the activity through type 4.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog

internal class ShowUnpairingFailed(private val activity: Gt7510Activity) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // This uses the same unpairing title and confirmType 4 as the success prompt, but with the
        // failure text and an OK-only button.
        BleConfirmDialog
            .Launcher
            .show(
                activity.supportFragmentManager,
                activity.getString(R.string.confirm_unpairing_title),
                activity.getString(R.string.confirm_unpairing_failed_text),
                4,
                activity.getString(R.string.common_ok),
                null
            )
    }
}
