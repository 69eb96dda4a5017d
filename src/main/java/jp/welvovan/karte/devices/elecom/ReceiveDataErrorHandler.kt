/*
 * Stops the BLE manager's data reception if it is still receiving, whatever the throwable passed
 * in.
 */
package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.constant.ManagerStatus

internal class ReceiveDataErrorHandler(private val activity: ElecomActivity) : (Throwable?) -> Unit {
            override fun invoke(e: Throwable?) {
                if (activity.bleManager.getStatus() == ManagerStatus.DATA_RECEIVE) {
                    activity.bleManager.stopDataReceive()
                }
            }
        }
