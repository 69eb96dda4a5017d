package jp.welvovan.karte.devices.qrcode

import jp.welvovan.karte.otherdb.UpdateBloodPressure
import jp.welvovan.karte.utils.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

/** The records a clinic's blood-pressure QR sheet is stored as (tb_sync rows). */
object QrRecordJson {
    /** One reading of the sheet. */
    @JvmStatic
    fun bloodPressure(timing: String, time: String?, systolic: Int?, diastolic: Int?, pulse: Int?, ihb: Int?): JSONObject =
        UpdateBloodPressure.getJsonObject(timing, null, time, systolic, diastolic, pulse).put("ihb", ihb ?: JSONObject.NULL)

    /** The vital record of the readings, for the adjust endpoint. */
    @JvmStatic
    fun vital(date: String?, readings: JSONArray, deviceSid: String?, recordedAt: String, userId: Int): JSONObject =
        JsonUtils.getBloodPressureJsonObject(date, readings, deviceSid, recordedAt).put("device_unique_id", userId.toString())

    /** The vital record with the sheet's raw text, for the device log. */
    @JvmStatic
    fun withRawData(date: String?, readings: JSONArray, deviceSid: String?, recordedAt: String, rawData: JSONArray, userId: Int): JSONObject =
        vital(date, readings, deviceSid, recordedAt, userId).put("raw_data", rawData)
}
