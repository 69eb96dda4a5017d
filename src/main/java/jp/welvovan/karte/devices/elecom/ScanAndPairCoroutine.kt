/*
 * Suspends through two steps: a device search limited to sphygmomanometers, which
 * StartPairingScanListener resumes with the found device or null, and then a pairing attempt whose
 * outcome PairingCallback reports. Cancelling either step runs its own cleanup handler. In the
 * pairing step, the cancellation handler and the callback share one dialog holder.
 */
package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.LsDeviceInfo
import com.calrovia.ble.bean.constant.BroadcastType
import com.calrovia.ble.bean.constant.DeviceType
import com.calrovia.ble.bean.constant.ManagerStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

class ScanAndPairCoroutine(private val activity: ElecomActivity){
    //region public methods
    suspend fun scanAndPair() {
        val scannedDevice = suspendCancellableCoroutine<LsDeviceInfo?> { continuation ->
            continuation.invokeOnCancellation(ScanElecomDeviceOnCancel(activity))
            val mgr = activity.bleManager

            // デバイスをスキャンする前にデバイスからデータを受け取らないようにStopする
            val status = mgr.getStatus()
            if (ManagerStatus.DATA_RECEIVE == status) {
                mgr.stopDataReceive()
            }

            val mListener = StartPairingScanListener(activity, continuation)
            val deviceTypeFilter = listOf(DeviceType.SPHYGMOMANOMETER) // 血圧計のType
            val broadcastType = BroadcastType.ALL

            // normal scan for pairing a new device
            mgr.searchDevices(deviceTypeFilter, broadcastType, mListener)
        }
        // A null result still goes to pairDevice, which reports it through the callback with code
        // 7.
        pairDevice(scannedDevice)
    }

    private suspend fun pairDevice(device: LsDeviceInfo?) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val pairingFinished = Ref.BooleanRef()
            // The dialog holder is shared by the callback and the cancellation handler, while the
            // finished flag goes only to the callback.
            val pairingSessionRef = Ref.ObjectRef<UserSelectionDialog?>()
            continuation.invokeOnCancellation(PairingFailureHandler(activity, device, pairingSessionRef))
            val mgr = activity.bleManager
            val pairingCallback =
                PairingCallback(pairingFinished, activity, continuation, pairingSessionRef, device)
            // Checks run in this order: null device, uninitialised manager, busy manager, then
            // Bluetooth unavailable. Each failure is reported at once through the same callback
            // with its own code. The continuation is never resumed here, so PairingCallback
            // receives it in every branch.
            if (null == device) {
                pairingCallback.onPairResults(device, 7)

            } else if (!mgr.isInitialized()) {
                pairingCallback.onPairResults(device, -1)

            } else {
                val managerStatus = mgr.getStatus()
                // Pairing starts only when the manager status is FREE; any other status is
                // reported with code 6.
                if (managerStatus != ManagerStatus.FREE) {
                    pairingCallback.onPairResults(device, 6)
                } else if (!mgr.isBluetoothAvailable()) {
                    pairingCallback.onPairResults(device, 5)

                } else {
                    mgr.pairDevice(device, pairingCallback)
                }
            }
        }
    }
    //endregion
}
