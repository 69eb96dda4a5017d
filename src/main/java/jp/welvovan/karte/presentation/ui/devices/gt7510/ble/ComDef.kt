/*
 * Holds the GATT ids the GT-7510 link uses and one process-wide protocol state. Because
 * meterStatus lives in an object, every service instance and task reads and writes the same value,
 * and StatusHolder's accessors go to that same field. The field is @Volatile, so a write made on
 * one thread is seen by reads on other threads.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510.ble

import java.util.UUID

/** The GT-7510 link's GATT ids and the service's protocol state. */
object ComDef {
    /** Device Information service and its Serial Number String. */
    val DEVICE_INFO_SERVICE: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
    val DEVICE_INFO_CHARACTERISTIC: UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")
    /**
     * This is the standard Client Characteristic Configuration descriptor, the one written to
     * switch notifications or indications on for a characteristic.
     */
    val CLIENT_CONFIG_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /** The meter's own service (authentication and commands); the code does not name its ids, these are the app's. */
    val CUSTOM_SERVICE: UUID = UUID.fromString("7510a000-0000-1000-8000-00805f9b34fb")
    val SECURITY_CHARACTERISTIC: UUID = UUID.fromString("7510a001-0000-1000-8000-00805f9b34fb")
    val COMMAND_CHARACTERISTIC: UUID = UUID.fromString("7510a002-0000-1000-8000-00805f9b34fb")

    /**
     * The names are used as they stand. NOT_CONNECT is the starting value and the state that
     * ConnectTimeoutTask checks.
     */
    enum class METER_STATUS {
        NOT_CONNECT, AUTH_DEVICE_IFNO_READ, INDICATION_ENABLE_CUSTOM_SECURITY, AUTH_CHARENGE_GET, AUTH_SEND_AUTHCODE,
        INDICATION_ENABLE_CUSTOM_COMMAND, ESTABLISHMENT_PHASE, TERMINATION_PHASE, REMOTE_COMMAND_PHASE_RE_R,
        REMOTE_COMMAND_PHASE_RE_E, REMOTE_COMMAND_PHASE_RE_DATA, REMOTE_COMMAND_PHASE_RD_R, REMOTE_COMMAND_PHASE_RD_D,
        REMOTE_COMMAND_PHASE_RT_R, REMOTE_COMMAND_PHASE_RT_T, REMOTE_COMMAND_PHASE_BD_B, REMOTE_COMMAND_PHASE_BD_D,
        REMOTE_ERROR
    }

    @Volatile
    var meterStatus = METER_STATUS.NOT_CONNECT

    object StatusHolder {
        fun getStatus() = meterStatus
        fun setStatus(status: METER_STATUS) {
            meterStatus = status
        }
    }
}
