/*
 * Drives one wristband read session. The start button calls recvBluetoothData, which connects with
 * ConnectionCallback. That callback discovers services, enables notifications on the data
 * characteristic and, once the descriptor write returns, sends the first read command. Every
 * notified record becomes hex strings in rawDataLines, is parsed by its kind and is followed by
 * the next read command. The session ends in handOver, reached from a GATT disconnect or from
 * GattReceiver, and the finished flag lets the results go out only once.
 */
package aa

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import java.util.UUID
import jp.welvovan.karte.devices.aandd.UW302DataReciveActivity

/** Hands what was read to Home, once. */
private fun UW302DataReciveActivity.handOver() {
    // Both the GATT disconnect and GattReceiver can reach this point; the flag is set before
    // sending, so the second caller returns here.
    if (finished || isFinishing) return
    finished = true
    sendResultsAndFinish()
}

/**
 * The UW-302BLE's GATT callback: once connected it subscribes to the wristband's data characteristic
 * and writes the read command; each record the wristband sends back (its first byte names the kind:
 * 1 activity, 2 blood pressure, 3 weight) is parsed before the next is asked for. When the wristband
 * disconnects, the records go to Home.
 */
class ConnectionCallback(private val activity: UW302DataReciveActivity) : BluetoothGattCallback() {

    @Suppress("MissingPermission")
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Set on connect so that later start-button taps are ignored.
            activity.connecting = true
            gatt.discoverServices()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            activity.runOnUiThread { activity.handOver() }
        }
    }

    @Suppress("MissingPermission", "DEPRECATION")
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        // A missing service, characteristic or descriptor stops setup without a message, leaving
        // notifications off and no read command sent.
        val service = gatt.getService(SERVICE) ?: return
        activity.primaryService = service
        activity.commandCharacteristic = service.getCharacteristic(COMMAND) ?: return
        val data = service.getCharacteristic(DATA) ?: return
        activity.notifyCharacteristic = data
        // Enabling notifications locally only routes them to this callback; the descriptor write
        // that follows is what makes the wristband send them.
        gatt.setCharacteristicNotification(data, true)
        val config = data.getDescriptor(CLIENT_CONFIG) ?: return
        config.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(config)
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        activity.runOnUiThread {
            // receiving turns on GattReceiver's handling, and the first read command starts the
            // record exchange.
            activity.receiving = true
            UW302DataReciveActivity.sendReadCommand(activity)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        if (characteristic.uuid != DATA) return
        // Each byte becomes two lowercase hex digits, e.g. bytes 0x02 and 0x1A give ["02", "1a"],
        // so the first entry names the kind.
        val record = characteristic.value.map { String.format("%02x", it) }
        activity.runOnUiThread {
            // After handOver no record is parsed and no further command is sent.
            if (activity.finished) return@runOnUiThread
            // Cleared first so the parsers see only this record.
            activity.rawDataLines.clear()
            activity.rawDataLines.addAll(record)
            when (record.firstOrNull()) {
                "01" -> UW302DataReciveActivity.parseActivityData(activity)
                "02" -> UW302DataReciveActivity.parseBloodPressureData(activity)
                "03" -> UW302DataReciveActivity.parseWeightScaleData(activity)
            }
            // A new read is requested after every record, whether its kind is known or not, so the
            // exchange continues until the wristband disconnects.
            UW302DataReciveActivity.sendReadCommand(activity)
        }
    }

    companion object {
        /** The wristband's own service, its command and its data characteristics (the code names no UUIDs for them). */
        val SERVICE: UUID = UUID.fromString("233bf000-5a34-1b6d-975c-000d5690abe4")
        val COMMAND: UUID = UUID.fromString("233bf001-5a34-1b6d-975c-000d5690abe4")
        val DATA: UUID = UUID.fromString("233bf002-5a34-1b6d-975c-000d5690abe4")
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}

/** Bluetooth turned off or the link lost while reading: what was read so far goes to Home. */
class GattReceiver(private val activity: UW302DataReciveActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val off = intent.action == BluetoothAdapter.ACTION_STATE_CHANGED &&
            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON) == BluetoothAdapter.STATE_OFF
        // Acts only once reading has begun. A missing state extra counts as STATE_ON, so only a
        // real switch-off or a lost link hands the records over.
        if (activity.receiving && (off || intent.action == BluetoothDevice.ACTION_ACL_DISCONNECTED)) activity.handOver()
    }
}

/** Nothing new was read: says so and goes back to the device list. */
class SendResultsRunnable(private val activity: UW302DataReciveActivity) : Runnable {
    override fun run() {
        Toast.makeText(activity, "新しいデータはありません。", Toast.LENGTH_SHORT).show()
        activity.returnToPeripheralList()
    }
}

/** The receive screen's back button. */
class FirstButtonClickListener(private val activity: UW302DataReciveActivity, private val flag: Int) : View.OnClickListener {
    override fun onClick(v: View) = activity.returnToPeripheralList()
}

/** The receive screen's start button: connects the paired wristband. */
class SecondButtonClickListener(private val activity: UW302DataReciveActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Taps after the connection comes up are ignored; a tap before that connects again, and
        // recvBluetoothData closes the previous attempt first.
        if (activity.connecting) return
        activity.animation.start()
        activity.recvBluetoothData("UW302")
    }
}

/** The receive screen's "clear pairing" button: asks, then forgets the wristband and goes back to the device list. */
class DialogClickListener(private val activity: UW302DataReciveActivity, private val flag: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        AlertDialog.Builder(activity)
            .setMessage("ペアリングを解除します。よろしいですか？")
            .setPositiveButton("はい") { _, _ ->
                activity.removePair("UW302")
                // Reached only on the positive answer, after the model's preferences were cleared;
                // the negative button just dismisses the dialog.
                activity.returnToPeripheralList()
            }
            .setNegativeButton("いいえ", null)
            .show()
    }
}

/** The receive screen's instructions button. */
class FourthButtonClickListener(private val activity: UW302DataReciveActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.goTutorial("UW302")
}
