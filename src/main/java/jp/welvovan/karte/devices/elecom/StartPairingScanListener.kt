/*
 * Turns BleManager's search callback into a coroutine result: the first device reported resumes
 * the caller.
 */
package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.BleManager
import com.calrovia.ble.bean.LsDeviceInfo
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** The first monitor the scan finds ends the scan and goes on to pairing. */
internal class StartPairingScanListener(
    private val activity: ElecomActivity,
    private val continuation: CancellableContinuation<LsDeviceInfo?>
) : BleManager.SearchCallback() {

    override fun onSearchResults(device: LsDeviceInfo) {
        // The search stops before the caller is resumed, and later results find the continuation
        // inactive, so the caller is resumed only once.
        activity.bleManager.stopSearch()
        if (continuation.isActive) {
            continuation.resume(device)
        }
    }
}
