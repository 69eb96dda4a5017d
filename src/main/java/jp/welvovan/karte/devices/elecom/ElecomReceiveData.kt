package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.BloodPressureData
import com.calrovia.ble.bean.constant.ManagerStatus
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the receive callback resumes it, and cancellation goes to
 * ReceiveDataErrorHandler. The order matters: leave DATA_RECEIVE, set the paired device as the
 * measure device, then start receiving.
 */
internal suspend fun receiveBloodPressureData(activity: ElecomActivity): List<BloodPressureData> {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation(ReceiveDataErrorHandler(activity))

        activity.bleManager.run {
            // The start step below proceeds only from FREE, so an existing DATA_RECEIVE state is
            // handled first.
            if (getStatus() == ManagerStatus.DATA_RECEIVE) {
                stopDataReceive()
            }
            // The paired device becomes the one measure device, then receiving starts.
            setMeasureDevice(activity.deviceInfo)
            startDataReceive(ReceiveDataCallback(continuation))
        }
    }
}
