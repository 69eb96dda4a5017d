/*
 * Runs on the UI thread after pairing succeeds: copies the device details and the chosen device
 * user into a SaveDeviceInfo, stores it as JSON in shared preferences, then resumes the suspended
 * pairing coroutine, so its caller sees the info already saved.
 */
package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.LsDeviceInfo
import jp.welvovan.karte.KarteApplication
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class PairedDeviceSaver(
    private val activity: ElecomActivity,
    private val foundDevice: LsDeviceInfo,
    private val device: LsDeviceInfo,
    private val continuation: CancellableContinuation<Unit>
) : Runnable {

    override fun run() {
        val info = device
        // The activity keeps the device from the pair result, while the saved fields come from
        // device, which may be a different object.
        activity.deviceInfo = foundDevice
        val userInfo = activity.deviceUser!!
        val saveInfo = SaveDeviceInfo()
        saveInfo.broadcastId = info.broadcastID
        saveInfo.macAddress = info.macAddress
        saveInfo.deviceType = info.deviceType
        saveInfo.deviceName = info.deviceName
        saveInfo.protocolType = info.protocolType
        saveInfo.deviceId = info.deviceId
        saveInfo.password = info.password
        saveInfo.deviceUserName = userInfo.userName
        saveInfo.deviceUserNo = userInfo.userNumber
        saveInfo.fwVer = info.firmwareVersion
        activity.saveDeviceInfo = saveInfo
        val preferences = activity.preferencesLazy.value
        val savedInfo = activity.saveDeviceInfo!!
        // Keyed by device name, so another device with the same name overwrites the entry; commit
        // writes synchronously before the resume.
        preferences.edit()
            .putString(savedInfo.deviceName, KarteApplication.getInstance().moshi.adapter(SaveDeviceInfo::class.java).toJson(savedInfo))
            .commit()
        continuation.resume(Unit)
    }
}
