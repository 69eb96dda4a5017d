/*
 * Called by unpair when the bond is gone or no address was known. With confirmType 4, OK reaches
 * onConfirm, which finishes the activity.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog

internal class ShowUnpaired(private val activity: Gt7510Activity) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // The arguments are positional: manager, title, text, confirmType 4, OK label, and null so
        // there is no negative button.
        BleConfirmDialog
            .Launcher
            .show(
                activity.supportFragmentManager,
                activity.getString(R.string.confirm_unpairing_title),
                activity.getString(R.string.confirm_unpairing_text),
                4,
                activity.getString(R.string.common_ok),
                null
            )
    }
}
