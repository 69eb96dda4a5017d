/*
 * Parses the meter's self-description whenever meterInfo is assigned, and derives from it how many
 * readings to request and the sequence number to start from. meterDate and meterTime give the
 * meter's clock offset. meterInfo must be set before the count or seqNo is read, because both use
 * the fields its setter fills; the count also depends on ByteUtils.lastSeqNo.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510.ble

import android.content.Context
import java.util.Calendar

/**
 * What the GT-7510 tells of itself when a link is set up ("product|serial|count|seq no|glucose|", the
 * last three in 4 hex digits, then ACK), and its clock.
 */
class MeterInfo {
    var productCode: String? = null
    var serialNo: String? = null
    var measCountVal = 0
    /**
     * Sequence number of the meter's newest reading. With 120 here, ByteUtils.lastSeqNo at 100 and
     * 50 readings held, the count is 20 and seqNo is 101 ("0065"). With lastSeqNo above this
     * value, the count is 0.
     */
    var seqNoVal = 0
    var latestGlucoseVal = 0

    /** The date the meter gives ("yyyyMMdd", then ACK). */
    var meterDate: ByteArray? = null

    /** The time the meter gives ("HHmm", then ACK). */
    var meterTime: ByteArray? = null

    var meterInfo: ByteArray? = null
        set(value) {
            field = value
            // The value needs at least five '|'-separated parts, and a null assignment throws.
            // Parts 2-4 are hex, so "000A" is 10.
            val parts = String(value!!, Charsets.US_ASCII).split("|")
            productCode = parts[0]
            serialNo = parts[1]
            measCountVal = parts[2].toInt(16)
            seqNoVal = parts[3].toInt(16)
            latestGlucoseVal = parts[4].toInt(16)
        }

    /** The readings newer than the last one kept ([ByteUtils.lastSeqNo]), at most the ones held. */
    fun getReadDataCountVal(context: Context?): Int = (seqNoVal - ByteUtils.lastSeqNo).coerceIn(0, measCountVal)

    /**
     * The count as four upper-case hex digits, so 26 readings become "001A".
     */
    fun getReadDataCount(context: Context?): ByteArray? = "%04X".format(getReadDataCountVal(context)).toByteArray()

    /** The sequence number of the first reading to read, in 4 hex digits. */
    val seqNo: ByteArray?
        get() = "%04X".format(seqNoVal - getReadDataCountVal(null) + 1).toByteArray()

    /** Minutes the meter's clock is ahead of the phone's. */
    val meterDiffMinute: Long
        get() {
            // If either the date or the time is missing, the offset is 0.
            val date = String(meterDate ?: return 0, Charsets.US_ASCII)
            val time = String(meterTime ?: return 0, Charsets.US_ASCII)
            // Calendar months are zero-based, hence the minus one on the month.
            val meter = Calendar.getInstance().apply {
                set(date.substring(0, 4).toInt(), date.substring(4, 6).toInt() - 1, date.substring(6, 8).toInt(),
                    time.substring(0, 2).toInt(), time.substring(2, 4).toInt(), 0)
            }
            // Integer division truncates toward zero, so a meter 90 seconds behind gives -1 and
            // one 59 seconds ahead gives 0.
            return (meter.timeInMillis - System.currentTimeMillis()) / 60000
        }
}
