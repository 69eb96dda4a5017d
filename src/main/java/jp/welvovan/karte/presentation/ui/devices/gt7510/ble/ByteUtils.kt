package jp.welvovan.karte.presentation.ui.devices.gt7510.ble

/** Byte helpers of the GT-7510 BLE link. */
object ByteUtils {
    /** Sequence number of the last reading kept from the meter; readings at or after it are received. */
    var lastSeqNo: Int = 0

    /** Logs [data] in hex after [tag]. */
    fun dump(tag: String, data: ByteArray) = util.Logger.log(tag + data.joinToString(" ") { "%02X".format(it) })

    /** The meter maker's 32-byte salt of the device key (see stubs/java/gt7510/MeterKeySalt). */
    fun salt(): ByteArray = gt7510.MeterKeySalt.bytes()
}
