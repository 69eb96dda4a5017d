/*
 * Enum wrapping a device identifier string; FITBIT is its only constant.
 */
package jp.welvovan.karte.models.sleep

enum class DeviceSid(val deviceSid: String) {
    FITBIT(""),

}
