package jp.welvovan.karte.presentation.ui.devices.gt7510.ble

/** One blood-glucose reading received from the GT-7510 meter. */
class GlucoseRecord {
    var seqNo: Int = 0
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    var hour: Int = 0
    var minute: Int = 0
    /** mg/dL */
    var glucose: Double = 0.0
    /** Measurement timing code (matches DeviceTimingType.timing). */
    var timingStr: String? = null
    /** Range class of the reading: 1 low, 10 high (stored as the entity's sugarRange). */
    var scopeKbn: Int = 0
    var reasonStr: String? = null
    /** 1 when the reading was deleted on the meter. */
    var deleteFlg: Int = 0
}
