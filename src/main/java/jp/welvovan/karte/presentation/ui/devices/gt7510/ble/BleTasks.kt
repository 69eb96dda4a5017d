/*
 * Three Runnables, each holding the service and reading its shared fields only when run. Each
 * therefore checks the state at that moment rather than when it was scheduled, and none of them
 * reschedules itself.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510.ble

/** Stops looking for the meter when a scan found nothing in time. */
class ScanRetryTask(private val service: BluetoothLeService) : Runnable {
    override fun run() {
        // A run after a device was found or after scanning stopped does nothing.
        if (service.scanning && !service.deviceFound) {
            service.scanning = false
            service.bluetoothLeScanner?.stopScan(service.scanCallback)
        }
    }
}

/** Gives up a connection that did not come up in time. */
class ConnectTimeoutTask(private val service: BluetoothLeService) : Runnable {
    override fun run() {
        // This reads the process-wide ComDef state, so it gives up only when no protocol step has
        // advanced and the device-info characteristic was never found.
        if (ComDef.meterStatus == ComDef.METER_STATUS.NOT_CONNECT && service.deviceInfoCharacteristic == null) {
            service.disconnectGatt()
        }
    }
}

/** Connects again to the meter after it went away ([attempt] counts the tries). */
class ReconnectTask(private val service: BluetoothLeService, private val attempt: Int) : Runnable {
    override fun run() {
        // This reconnects only when no GATT is open and reconnecting is still enabled.
        if (service.bluetoothGatt == null && service.reconnectEnabled) {
            service.connectDevice()
        }
    }
}
