package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.LsDeviceInfo
import com.calrovia.ble.bean.constant.ManagerStatus
import kotlin.jvm.internal.Ref

internal class PairingFailureHandler(
    private val activity: ElecomActivity,
    private val deviceInfo: LsDeviceInfo?,
    private val userSelectionDialog: Ref.ObjectRef<UserSelectionDialog?>
) : (Throwable?) -> Unit {

    /**
     * On failure, cancelPairing(deviceInfo) is called only while getStatus() still reports DEVICE_PAIR. Any open user
     * dialog is dismissed afterwards.
     */
    override fun invoke(it: Throwable?) {
        activity.bleManager.run {
            if (getStatus() == ManagerStatus.DEVICE_PAIR) {
                cancelPairing(deviceInfo)
            }
        }
        userSelectionDialog.element?.dismissAllowingStateLoss()
    }
}
