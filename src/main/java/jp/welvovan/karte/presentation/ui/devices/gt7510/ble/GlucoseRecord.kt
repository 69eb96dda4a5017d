/*
 * Holds one parsed meter reading. setMeasData fills every field from a 24-character ASCII record,
 * and the three computed properties derive the display date, the time and the whole-number glucose
 * from those fields.
 */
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
    var serialNo: String? = null

    /**
     * Month and day are zero-padded to two digits, so month 3 and day 7 end in "/03/07".
     */
    val formatDate: String get() = "%d/%02d/%02d".format(year, month, day)
    val formatTime: String get() = "%02d:%02d".format(hour, minute)
    /**
     * Truncates toward zero. Glucose always holds a whole number here because setMeasData parses
     * it from hex digits.
     */
    val glucoseInt: Int get() = glucose.toInt()

    /**
     * Reads one memory record of 24 ASCII characters: sequence no (4 hex), glucose low and high byte
     * (2 hex each), minute, hour, day, month, two-digit year (2 each), flags (2 hex: bit 0 deleted,
     * bit 1 low, bit 2 high), timing (1), reason (1), 2 spare.
     */
    fun setMeasData(data: ByteArray, serialNo: String?) {
        val text = String(data, Charsets.US_ASCII)
        this.serialNo = serialNo
        seqNo = text.substring(0, 4).toInt(16)
        // The high byte's digits go first, so "3A01" at characters 4-7 reads as 0x013A = 314
        // mg/dL.
        glucose = (text.substring(6, 8) + text.substring(4, 6)).toInt(16).toDouble()
        minute = text.substring(8, 10).toInt()
        hour = text.substring(10, 12).toInt()
        day = text.substring(12, 14).toInt()
        month = text.substring(14, 16).toInt()
        // Only the last two digits of the year are sent, and they are added to 2000.
        year = 2000 + text.substring(16, 18).toInt()
        val flags = text.substring(18, 20).toInt(16)
        deleteFlg = flags and 1
        // The low bit is checked first, so flags 0x06 give 1, 0x04 gives 10, and neither bit gives
        // 0.
        scopeKbn = if (flags and 2 != 0) 1 else if (flags and 4 != 0) 10 else 0
        timingStr = text.substring(20, 21)
        // Only the reason is trimmed, so a blank reason character becomes an empty string, while
        // the timing character is kept as sent.
        reasonStr = text.substring(21, 22).trim()
    }
}
