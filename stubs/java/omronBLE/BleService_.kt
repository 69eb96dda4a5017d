// Stands in for Omron's Bluetooth service (BleService_ of the maker's library, which cannot be had
// here). It finds the bonded Omron monitor ("BLEsmart_..."), connects it, subscribes to its blood
// pressure measurements and hands each one to the listener; when the monitor disconnects after
// sending its memory, it reports the end ("TERMINATE_RECIEVE") and the new connection state.
package omronBLE

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.util.Timer
import java.util.UUID

@SuppressLint("MissingPermission")
class BleService_ : Service() {
    inner class LocalBinder : Binder() {
        fun getService(): BleService_ = this@BleService_
    }

    /** Scans among the bonded devices for the monitor (optionally by service UUIDs). */
    inner class Scanner {
        fun startScan(uuids: Array<UUID>?, callback: BluetoothAdapter.LeScanCallback?) {
            val found = adapter?.bondedDevices?.firstOrNull { it.name?.startsWith("BLEsmart_") == true } ?: return
            callback?.onLeScan(found, 0, ByteArray(0))
        }

        fun stopScan() = Unit
    }

    var listener: IBleListener? = null
    var gatt: BluetoothGatt? = null
    var device: BluetoothDevice? = null
    var timer: Timer? = null
    val scanner: Scanner? = Scanner()
    val scanCallback = BluetoothAdapter.LeScanCallback { found, _, _ -> listener?.onScanCompleted(found) }
    val isConnected get() = gatt != null
    val isConnectedOnThisDevice get() = gatt?.device == device && device != null
    val deviceName get() = device?.name

    /** Message 1 connects the device in obj. */
    val serviceHandler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 1) {
            device = msg.obj as BluetoothDevice
            gatt = device!!.connectGatt(this, false, gattCallback)
        }
        true
    }

    private val adapter get() = getSystemService(BluetoothManager::class.java)?.adapter

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                listener?.onScanStarted()
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                listener?.setbyteData_Pulsemeter("TERMINATE_RECIEVE".toByteArray())
                closeConnection()
                listener?.onConnectionStateUpdated()
            }
        }

        @Suppress("DEPRECATION")
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val measurement = gatt.getService(uuid("1810"))?.getCharacteristic(uuid("2a35")) ?: return
            gatt.setCharacteristicNotification(measurement, true)
            val config = measurement.getDescriptor(uuid("2902")) ?: return
            config.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            gatt.writeDescriptor(config)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            listener?.setbyteData_Pulsemeter(characteristic.value.clone())
        }
    }

    fun stopScan() = scanner?.stopScan()

    fun closeConnection() {
        gatt?.close()
        gatt = null
    }

    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    private fun uuid(shortId: String) = UUID.fromString("0000$shortId-0000-1000-8000-00805f9b34fb")
}
