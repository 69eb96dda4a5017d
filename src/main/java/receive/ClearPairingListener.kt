/*
 * Handles the positive button of the clear-pairing confirmation.
 */
package receive

import android.content.DialogInterface
import jp.welvovan.karte.devices.aandd.UA651DataReciveActivity

/** Confirmed "clear pairing": the model is no longer paired and the user is back at the device list. */
class ClearPairingListener(private val activity: UA651DataReciveActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The pairing is removed first; only then does the activity return to the device list.
        activity.removePair(activity.model)
        activity.returnToPeripherals()
    }
}
