package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.LsDeviceInfo
import com.calrovia.ble.bean.constant.ManagerStatus
import kotlin.jvm.internal.Ref

internal class PairingFailureHandler(
    private val activity: ElecomActivity,
    private val deviceInfo: LsDeviceInfo,
    private val userSelectionDialog: Ref.ObjectRef<UserSelectionDialog?>
) : (Throwable?) -> Unit {

    /**
     * On failure, r(deviceInfo) is called only while t() still reports DEVICE_PAIR. Any open user
     * dialog is dismissed afterwards.
     */
    override fun invoke(it: Throwable?) {
        activity.bleManager.run {
            if (t() == ManagerStatus.DEVICE_PAIR) {
                r(deviceInfo)
            }
        }
        userSelectionDialog.element?.dismiss()
    }
}
