/*
 * Shared Bluetooth plumbing for the device screens. A subclass registers its GATT callback with
 * addCallback, then recvBluetoothData looks up the model's device among the adapter's bonded
 * devices and opens one GATT connection to it, dropping any earlier one. release closes a
 * connection and clears whichever field held it. Whether a model counts as paired lives in a
 * private preferences file per model: pair and setStatus write it, removePair clears it and
 * isPairing reads it.
 */
package aa

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import jp.welvovan.karte.presentation.ui.home.HomeActivity

/**
 * Base of the A&D device screens (UA-651BLE, UC-352BLE, UW-302BLE): finds the paired device of a
 * model among the bonded ones, keeps whether the model is paired, connects its GATT with the
 * screen's callback and closes it again.
 */
open class BaseReceiveActivity : AppCompatActivity() {
    @JvmField var device: BluetoothDevice? = null
    @JvmField var gatt: BluetoothGatt? = null
    /** The connection the pairing screens hold (released when they close). */
    @JvmField var connection: BluetoothGatt? = null
    @JvmField var destroyed = false
    private var gattCallback: BluetoothGattCallback? = null

    /** The A&D model this screen reads. */
    open val model: String = "UA651"

    /**
     * Null when the system has no Bluetooth service or no adapter; findPairedDevice then yields
     * null.
     */
    val adapter: BluetoothAdapter?
        get() = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter

    /** The GATT callback that connections of this screen report to. */
    fun addCallback(callback: BluetoothGattCallback) {
        gattCallback = callback
    }

    fun startSetupReceiver(callback: BluetoothGattCallback) = addCallback(callback)

    /** Closes the connection and drops the callback. */
    fun removeCallback(gatt: BluetoothGatt?) {
        release(gatt)
        gattCallback = null
    }

    /**
     * A null argument does nothing; clearing the matching field means a later release(gatt) or
     * release(connection) does not close the same connection twice.
     */
    fun release(gatt: BluetoothGatt?) {
        gatt ?: return
        gatt.disconnect()
        gatt.close()
        if (gatt == this.gatt) this.gatt = null
        if (gatt == connection) connection = null
    }

    fun disconnectDevice(device: BluetoothDevice?) {
        // Releases the screen's own gatt, not a connection looked up from the given device; a null
        // device leaves it open.
        if (device != null) release(gatt)
    }

    /** The bonded device of the model ("UA651", "UC352", "UW302"), or null. */
    @Suppress("MissingPermission")
    fun findPairedDevice(model: String): BluetoothDevice? =
        adapter?.bondedDevices?.firstOrNull { it.name?.startsWith(DEVICE_NAMES[model] ?: model) == true }

    /** Connects the model's paired device; readings come to the callback. */
    @Suppress("MissingPermission")
    open fun recvBluetoothData(model: String) {
        // A bonded device matches when its name starts with the model's entry in DEVICE_NAMES; a
        // model missing from the map is matched by its own text, and unnamed devices never match.
        val found = findPairedDevice(model)
        // Without a callback from addCallback no connection is made, so after removeCallback this
        // branch is taken too.
        if (found == null || gattCallback == null) {
            Toast.makeText(this, "機器が見つかりません。ペアリングを確認してください。", Toast.LENGTH_SHORT).show()
            return
        }
        device = found
        // The previous connection is closed first so the screen never holds two; autoConnect false
        // asks for a direct connection.
        release(gatt)
        gatt = found.connectGatt(this, false, gattCallback)
    }

    /** Pairs the model: its bonded device is kept as paired and the receive screen opens. */
    fun pair(model: String, receiveScreen: Class<*>) {
        device = findPairedDevice(model)
        if (device == null) {
            Toast.makeText(this, "機器が見つかりません。機器のBluetoothを確認してください。", Toast.LENGTH_SHORT).show()
            return
        }
        // Marks the model as paired before the receive screen opens with isAfterPairing set; this
        // screen then finishes.
        setStatus(model, true)
        startActivity(Intent(this, receiveScreen).putExtra("isAfterPairing", true))
        finish()
    }

    fun setStatus(model: String, status: Boolean) {
        // Each model has its own file, e.g. "AandDDataUW302", and isPairing reads the same
        // "status" key with false as its default.
        getSharedPreferences("AandDData$model", MODE_PRIVATE).edit().putBoolean("status", status).apply()
    }

    fun removePair(model: String) {
        // Clearing the whole file, not just "status", makes isPairing return false afterwards.
        getSharedPreferences("AandDData$model", MODE_PRIVATE).edit().clear().apply()
    }

    /** Back to Home's device list. */
    fun returnToPeripheralList() {
        // CLEAR_TASK together with NEW_TASK removes every screen in the task, so Home becomes the
        // only one and back does not return here.
        startActivity(Intent(this, HomeActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(HomeActivity.GO_STRAIGHT_TO_PERIPHERALS, true))
        finish()
    }

    fun goTutorial(model: String) {
        // Only "UC352" gets the weight document; every other model, "UW302" included, gets the
        // blood-pressure one.
        val pdf = if (model == "UC352") "AandD_weight.pdf" else "AandD_bp.pdf"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://healthapp.example/wp-content/uploads/2016/08/$pdf")))
    }

    companion object {
        /** The names the models advertise. */
        private val DEVICE_NAMES = mapOf("UA651" to "A&D_UA-651", "UC352" to "A&D_UC-352", "UW302" to "A&D_UW-302")

        @JvmStatic
        fun isPairing(context: Context, model: String): Boolean =
            context.getSharedPreferences("AandDData$model", MODE_PRIVATE).getBoolean("status", false)

        /** Bluetooth state changes the wristband screens listen to. */
        @JvmStatic
        fun buildIntentFilter(): IntentFilter = IntentFilter().apply {
            // GattReceiver acts on the state-change and ACL-disconnect actions; PairingReceiver
            // acts on the bond-state action.
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        }
    }
}
