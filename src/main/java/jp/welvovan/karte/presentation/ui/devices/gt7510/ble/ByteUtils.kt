package jp.welvovan.karte.presentation.ui.devices.gt7510.ble

/** Byte helpers of the GT-7510 BLE link. */
object ByteUtils {
    /** Sequence number of the last reading kept from the meter; readings at or after it are received. */
    var lastSeqNo: Int = 0
}
