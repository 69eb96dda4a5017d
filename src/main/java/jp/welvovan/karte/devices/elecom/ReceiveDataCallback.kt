/*
 * Buffers blood-pressure readings from BleManager and, once the monitor disconnects, resumes the
 * waiting coroutine with a copy of them.
 */
package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.BleManager
import com.calrovia.ble.bean.BloodPressureData
import com.calrovia.ble.bean.constant.DeviceConnectState
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Collects the readings the monitor sends; when it disconnects after sending some, they are the result. */
internal class ReceiveDataCallback(
    private val continuation: CancellableContinuation<List<BloodPressureData>>
) : BleManager.ReceiveCallback() {

    private val readings = ArrayList<BloodPressureData>()

    override fun onReceiveBloodPressureData(data: BloodPressureData) {
        synchronized(readings) { readings.add(data) }
    }

    override fun onConnectStateChanged(macAddress: String?, state: DeviceConnectState) {
        // A disconnect before any reading leaves the coroutine waiting. isActive keeps a second
        // disconnect, or a cancelled caller, from being resumed.
        if (state == DeviceConnectState.DISCONNECTED && readings.isNotEmpty() && continuation.isActive) {
            // The copy is taken under the lock, so readings arriving later cannot change the list
            // already handed over.
            continuation.resume(synchronized(readings) { readings.toList() })
        }
    }
}
