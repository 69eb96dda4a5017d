/*
 * Cancellation handler for the device search. It stops the search only while the manager reports
 * DEVICE_SEARCH and otherwise does nothing.
 */
package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.constant.ManagerStatus

class ScanElecomDeviceOnCancel(private val activity: ElecomActivity) : (Throwable?) -> Unit {
    //region override
    override operator fun invoke(e: Throwable?) {
        if(activity.bleManager.getStatus() == ManagerStatus.DEVICE_SEARCH) {
            activity.bleManager.stopSearch()
        }
    }
    //endregion
}
