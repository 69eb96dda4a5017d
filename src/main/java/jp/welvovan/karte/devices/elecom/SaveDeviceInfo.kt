/*
 * Mutable record of a paired device's identity, firmware, user slot and password; every field has
 * a default, so an empty instance can be built.
 */
package jp.welvovan.karte.devices.elecom

import androidx.annotation.Keep

@Keep
internal data class SaveDeviceInfo(
	var broadcastId: String = "",
	var deviceId: String = "",
	var deviceName: String = "",
	var deviceType: String = "",
	var deviceUserName: String = "",
	var deviceUserNo: Int = 0,
	var fwVer: String = "",
	var insertdate: Int = 0,
	var macAddress: String = "",
	var mid: Int = 0,
	var password: String = "",
	var protocolType: String = "",
	var serialNo: String = ""
)
