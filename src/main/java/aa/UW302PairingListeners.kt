/*
 * Click handlers, a posted runnable and a bond-state receiver that tie the wristband pairing
 * screen to its base-class helpers. Both the pair button and a completed bond go through pair with
 * the receive screen as target, which stores the paired flag, opens that screen and finishes this
 * one.
 */
package aa

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import jp.welvovan.karte.devices.aandd.UW302DataReciveActivity
import jp.welvovan.karte.devices.aandd.UW302PairingActivity

/** The UW-302BLE pairing screen's pair button: the bonded wristband is kept as paired and its receive screen opens. */
class PairingFirstClickListener(private val activity: UW302PairingActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.pair("UW302", UW302DataReciveActivity::class.java)
}

/** The pairing screen's back button. */
class PairingSecondClickListener(private val activity: UW302PairingActivity, private val flag: Int) : View.OnClickListener {
    override fun onClick(v: View) = activity.returnToPeripheralList()
}

/** The pairing screen's instructions button. */
class WeightItemCellClickListener(private val activity: UW302PairingActivity, private val flag: Int) : View.OnClickListener {
    override fun onClick(v: View) = activity.goTutorial("UW302")
}

/** Posted from onCreate: starts the pairing animation. */
class ClinicItemClickListener(private val activity: UW302PairingActivity) : Runnable {
    override fun run() = activity.animation.start()
}

/** Once the phone has bonded with the wristband, pairs it as the pair button does. */
class PairingReceiver(private val activity: UW302PairingActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing bond-state extra counts as BOND_NONE, so only a real bonded state pairs. The
        // isFinishing check stops a second pair once the button or an earlier broadcast has
        // finished the screen.
        if (intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED &&
            intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED &&
            !activity.isFinishing
        ) {
            activity.pair("UW302", UW302DataReciveActivity::class.java)
        }
    }
}
