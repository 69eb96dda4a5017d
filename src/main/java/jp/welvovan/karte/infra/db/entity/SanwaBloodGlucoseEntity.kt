/*
 * Room entity for one blood glucose reading that can turn itself into the JSON body for upload.
 * getBloodGlucoseJsonConvert builds the outer object with the date and device fields. It nests the
 * single object from getRecordDataJsonConvert inside record_data.blood_sugars. A failure in either
 * step surfaces as IllegalArgumentException.
 */
package jp.welvovan.karte.infra.db.entity

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import util.DateFormatter
import util.Logger

@Keep
@Entity
data class SanwaBloodGlucoseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    var status: Int = 0,
    val userId: Int,
    val deviceName: String,
    val deviceSid: String? = null,     // 血糖値を計測したデバイス自体のSid
    val sequenceNo: String,
    val bloodSugar: String,
    val bloodTiming: String,
    val sugarRange: Int,               // 10=高血糖 , 1=低血糖
    val bloodReason: String,           // sugarRangeで指定しているRangeのresaon
    val recordDate: String,
    val recordTime: Long
) {
    private fun getRecordDataJsonConvert(): JSONObject {
        return JSONObject().apply {
            try {
                put("blood_sugar_class", bloodTiming)
                // toInt throws NumberFormatException for a non-numeric value such as "12.5". That
                // is not a JSONException, so it passes this catch, and the outer builder's
                // Throwable catch turns it into IllegalArgumentException.
                put("blood_sugar", bloodSugar.toInt())
                // Range情報
                put("blood_sugar_low_reason", if (sugarRange == 1) bloodReason else "")
                // A sugarRange of 1 fills only the low reason and 10 fills only the high one; any
                // other value leaves both as empty strings.
                put("blood_sugar_high_reason", if (sugarRange == 10) bloodReason else "")
                // 各Androidデバイスの血糖アプリの追加情報
                put("application", "a2.11.1")
                put("version", "2")
                put("device", deviceName)
            } catch (e: JSONException) {
                Logger.error(e)
                throw IllegalArgumentException("Create Error Sanwa RecordDataJson")
            }
        }
    }

    fun getBloodGlucoseJsonConvert(): String {
        return JSONObject().apply {
            try {
                // Takes the first ten characters, so a recordDate shorter than ten throws and ends
                // as IllegalArgumentException. A "yyyy/MM/dd ..." value yields "yyyy-MM-dd".
                val recordDateParam = recordDate.substring(0, 10)
                put("record_date", recordDateParam.replace("/", "-"))
                // デバイスSid[optional]
                deviceSid?.let { put("device_sid", deviceSid) }
                // 測定日時[optional]
                DateFormatter.formatRecordedAt(recordDate)?.let { put("recorded_at", it) }
                val bloodGlucoseJsonList = JSONArray()
                bloodGlucoseJsonList.put(getRecordDataJsonConvert())
                val recordDataObjectParam = JSONObject().apply {
                    put("blood_sugars", bloodGlucoseJsonList)
                }
                put("record_data", recordDataObjectParam)
                // Here this is the finished outer JSONObject, so the whole body is logged.
                Logger.debug("### Create Success Sanwa BloodGlucoseJson:[$this] ###")
            } catch (e: Throwable) {
                Logger.error(e)
                throw IllegalArgumentException("Create Error Sanwa BloodGlucoseJson")
            }
        }.toString()
    }
}
