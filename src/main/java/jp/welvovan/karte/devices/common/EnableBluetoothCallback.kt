/*
 * Callback that reports Bluetooth as enabled, or names one of three reasons it failed.
 */
package jp.welvovan.karte.devices.common

interface EnableBluetoothCallback {

    @Suppress("unused")
    enum class ErrorType {
        NO_BLUETOOTH,
        NO_ENABLE_BLUETOOTH_PERMISSION,
        NO_LOCATION_PERMISSION,
    }

    fun onBluetoothEnabled()

    fun onBluetoothError(errorType: ErrorType)

}
