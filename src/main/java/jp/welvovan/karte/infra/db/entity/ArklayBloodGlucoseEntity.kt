/*
 * Room row for one Arklay glucose reading that also builds its own upload JSON. The outer object
 * holds the date fields, and record_data.blood_sugars holds a one-element array built by
 * getRecordDataJsonConvert. Any failure is logged and rethrown as IllegalArgumentException.
 */
package jp.welvovan.karte.infra.db.entity

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import util.DateFormatter
import util.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Keep
@Entity(tableName = "Arklay")
data class ArklayBloodGlucoseEntity(
        @PrimaryKey(autoGenerate = true) val id: Long = 0L,
        var status: Int = 0,
        val userId: Int,
        val deviceName: String,
        val deviceSid: String? = null,
        val sequenceNo: String,
        val bloodSugar: String,
        val bloodTiming: String,
        val sugarRange: Int,
        val bloodReason: String,
        val recordDate: String, // format:yyyy/MM/dd ...
        val recordTime: Long
) {

    // upload JSON
    fun getBloodGlucoseJsonConvert() : String{

        val json = JSONObject()

        try {
            // Keeps the first ten characters and turns slashes into hyphens, so yyyy/MM/dd becomes
            // yyyy-MM-dd. A recordDate shorter than ten characters throws here.
            json.put("record_date", recordDate.substring(0 until 10).replace("/", "-"))
            if (deviceSid != null) json.put("device_sid", deviceSid)
            // recorded_at is left out when DateFormatter returns null.
            DateFormatter.format(recordDate)?.let { json.put("recorded_at", it) }

            val array = JSONArray()
            array.put(getRecordDataJsonConvert())

            val jsonChild = JSONObject()
            jsonChild.put("blood_sugars", array)

            json.put("record_data", jsonChild)

            Logger.logInfo("### Create Success Arkly BloodGlucoseJson:[$json] ###")
        } catch (th: Throwable) {
            Logger.logError(th)
            throw IllegalArgumentException("Create Error Arkly BloodGlucoseJson")
        }
        return json.toString()
    }

    // record_data
    private fun getRecordDataJsonConvert(): JSONObject {

        val json = JSONObject()

        try {
            json.put("blood_sugar_class", bloodTiming)
            // A non-numeric bloodSugar throws NumberFormatException, which this catch does not
            // handle. It reaches the outer catch instead.
            json.put("blood_sugar", bloodSugar.toInt())
            // sugarRange 1 fills only the low reason and 10 only the high reason. Any other value
            // sends both reasons as empty strings.
            json.put("blood_sugar_low_reason", if (sugarRange == 1) bloodReason else "")
            json.put("blood_sugar_high_reason", if (sugarRange == 10) bloodReason else "")

            json.put("application", "a2.11.1")
            json.put("version", "2")
            json.put("device", deviceName)

        } catch (e: JSONException) {
            Logger.logError(e)
            throw IllegalArgumentException("Create Error Arkly RecordDataJson")
        }

        return json
    }
}
