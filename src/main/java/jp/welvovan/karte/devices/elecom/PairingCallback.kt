/*
 * Turns BLE pairing callbacks into the outcome of a suspended pairing coroutine. The first user
 * list opens the selection dialog; a successful pair result then saves the device and resumes, and
 * any other result cancels an ongoing pairing and resumes with an error.
 */
package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.BleManager
import com.calrovia.ble.bean.DeviceUserInfo
import com.calrovia.ble.bean.LsDeviceInfo
import com.calrovia.ble.bean.constant.ManagerStatus
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class PairingCallback(
    private val finished: Ref.BooleanRef,
    private val activity: ElecomActivity,
    private val continuation: CancellableContinuation<Unit>,
    private val userSelectionDialog: Ref.ObjectRef<UserSelectionDialog?>,
    private val deviceInfo: LsDeviceInfo?
) : BleManager.PairCallback() {

    override fun onDiscoverUserInfo(macAddress: String?, list: List<Any?>?) {
        if (list == null) return
        val userList = list.map { it as DeviceUserInfo }

        // Checked again inside the lock so only the first user list, even from concurrent
        // callbacks, can show a dialog.
        if (finished.element) return
        synchronized(activity) {
            if (finished.element) return
            finished.element = true
            if (!continuation.isCancelled && continuation.isActive) {
                activity.runOnUiThread(ShowUserSelectionTask(userSelectionDialog, userList, activity, macAddress))
            }
        }
    }

    override fun onPairResults(info: LsDeviceInfo?, i: Int) {
        // A result of 0 counts only once a user has been chosen; the saved fields prefer the
        // device given at construction and fall back to info.
        if (i == 0 && info != null && activity.deviceUser != null) {
            activity.runOnUiThread(PairedDeviceSaver(activity, info, deviceInfo ?: info, continuation))
        } else {
            activity.bleManager.run {
                if (getStatus() == ManagerStatus.DEVICE_PAIR) {
                    cancelPairing(deviceInfo)
                }
            }
            continuation.resumeWithException(PairingErrorException())
        }
    }
}
