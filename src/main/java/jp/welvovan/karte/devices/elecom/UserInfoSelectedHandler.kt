/*
 * Records the user picked in the dialog on the activity and binds it to the device at macAddress.
 */
package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.DeviceUserInfo

internal class UserInfoSelectedHandler(
    private val activity: ElecomActivity,
    private val macAddress: String?
) : (DeviceUserInfo) -> Unit {

    override fun invoke(user: DeviceUserInfo) {
        // A null or empty name becomes, for user number 2, "User 2", and that is the name later
        // saved.
        if (user.userName.isNullOrEmpty()) {
            user.userName = "User " + user.userNumber
        }
        activity.deviceUser = user
        activity.bleManager.bindDeviceUser(user.userNumber, macAddress, user.userName)
    }
}
