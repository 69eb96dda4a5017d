/*
 * Reads measurements from a blood pressure monitor or a scale over Bluetooth LE. A connection
 * starts service discovery, and discovery picks the first measurement characteristic found and
 * asks the device for indications. Each indication is decoded into a string map and appended to
 * the activity's measurements on the UI thread. A disconnect then ends the session, also on the UI
 * thread.
 */
package receive

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import java.util.Date
import java.util.Locale
import java.util.UUID
import jp.welvovan.karte.devices.aandd.UA651DataReciveActivity
import jp.welvovan.karte.devices.aandd.UC352DataReciveActivity
import util.DateFormatter

/**
 * The A&D monitor's and scale's GATT callback: once connected it subscribes to the blood pressure
 * (0x2A35) or weight (0x2A9D) measurement, keeps each reading as a record and, when the device
 * disconnects after sending its stored readings, hands them to Home.
 */
class ReceiveCallback(private val activity: UA651DataReciveActivity) : BluetoothGattCallback() {

    @Suppress("MissingPermission")
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Characteristics can only be looked up after discovery, which reports back through
            // onServicesDiscovered.
            gatt.discoverServices()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A scale activity (UC352DataReciveActivity) sends its weights; for any other activity
            // the safe cast gives null and terminateMeasure runs. Posting to the UI thread queues
            // this behind the adds already posted by onCharacteristicChanged.
            activity.runOnUiThread {
                (activity as? UC352DataReciveActivity)?.sendWeights() ?: activity.terminateMeasure()
            }
        }
    }

    @Suppress("MissingPermission", "DEPRECATION")
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        // The blood pressure service is tried first; a device with neither service gets no
        // subscription.
        val measurement = gatt.getService(BLOOD_PRESSURE)?.getCharacteristic(BLOOD_PRESSURE_MEASUREMENT)
            ?: gatt.getService(WEIGHT_SCALE)?.getCharacteristic(WEIGHT_MEASUREMENT) ?: return
        // This only routes changes to this callback locally; the device starts sending once the
        // descriptor write below reaches it.
        gatt.setCharacteristicNotification(measurement, true)
        val config = measurement.getDescriptor(CLIENT_CONFIG) ?: return
        // Indications, unlike notifications, are acknowledged by the phone, so each reading the
        // device sends is confirmed.
        config.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        gatt.writeDescriptor(config)
    }

    @Deprecated("Deprecated in Java")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        val record = when (characteristic.uuid) {
            BLOOD_PRESSURE_MEASUREMENT -> bloodPressure(characteristic)
            WEIGHT_MEASUREMENT -> weight(characteristic)
            else -> return
        }
        // Adds are posted to the UI thread, so every change this callback makes to the list
        // happens on the main thread, in arrival order.
        activity.runOnUiThread { activity.measurements.add(record) }
    }

    /** Flags, systolic, diastolic, mean (SFLOAT), time stamp (flag 0x02), pulse (flag 0x04). */
    private fun bloodPressure(c: BluetoothGattCharacteristic): HashMap<String, String> {
        val flags = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)
        val record = HashMap<String, String>()
        // The SFLOAT value is truncated to a whole number; for example, 120.0 gives "120".
        record["systolicVal"] = c.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1).toInt().toString()
        record["diastolicVal"] = c.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3).toInt().toString()
        // The flags byte and three 2-byte SFLOATs (systolic, diastolic, mean) fill bytes 0..6, so
        // optional fields start at 7. The mean is not read.
        var offset = 7
        // A 7-byte time stamp pushes the pulse to offset 14. Without a time stamp, the reading
        // gets the phone's current time.
        val date = if (flags and 0x02 != 0) time(c, offset).also { offset += 7 } else Date()
        // The pulse key is left out of the record when flag 0x04 is clear.
        if (flags and 0x04 != 0) record["pulse"] = c.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset).toInt().toString()
        record["timestamp"] = DateFormatter.formatDateTime(date)
        record["time"] = DateFormatter.formatTime(date)
        record["device_sid"] = "android.aandd.ua-651ble"
        return record
    }

    /** Flags, weight (0.005 kg), time stamp (flag 0x02). */
    private fun weight(c: BluetoothGattCharacteristic): HashMap<String, String> {
        // For example, a raw weight of 14000 gives 14000 × 0.005 = 70.0, written as "70.0".
        val flags = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)
        // The time stamp follows the flags byte and the 2-byte weight, so it starts at offset 3.
        val date = if (flags and 0x02 != 0) time(c, 3) else Date()
        return hashMapOf(
            "weight" to String.format(Locale.US, "%.1f", c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1) * 0.005),
            "timestamp" to DateFormatter.formatDateTime(date),
            "time" to DateFormatter.formatTime(date),
            "device_sid" to "android.aandd.uc-352ble"
        )
    }

    private fun time(c: BluetoothGattCharacteristic, offset: Int): Date {
        fun u8(i: Int) = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + i)
        // From the offset, the year takes 2 bytes, then month, day, hour, minute and second take
        // one byte each. The month is reduced by 1 because Calendar months start at 0. The date is
        // built in the phone's default time zone.
        val year = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset)
        return java.util.GregorianCalendar(year, u8(2) - 1, u8(3), u8(4), u8(5), u8(6)).time
    }

    companion object {
        /**
         * These are 16-bit Bluetooth SIG numbers in the base UUID. CLIENT_CONFIG is the descriptor
         * that switches notifications or indications on.
         */
        val BLOOD_PRESSURE: UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb")
        val BLOOD_PRESSURE_MEASUREMENT: UUID = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb")
        val WEIGHT_SCALE: UUID = UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb")
        val WEIGHT_MEASUREMENT: UUID = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb")
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
