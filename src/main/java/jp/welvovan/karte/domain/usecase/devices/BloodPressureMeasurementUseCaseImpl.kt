/*
 * Turns each measured blood-pressure reading into a dated record JSON and queues two one-time
 * background uploads for it, one per worker class. saveBloodPressureMeasurement builds the record
 * with getRecordJsonObject, which takes its time-of-day class from getPressureClass. workRequest
 * then wraps the serialized JSON as worker input. The workers do the sending later, so this code
 * never waits for the network.
 */
package jp.welvovan.karte.domain.usecase.devices

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import jp.welvovan.karte.constants.Constants
import jp.welvovan.karte.domain.worker.BloodPressureMeasurementDataWorker
import jp.welvovan.karte.domain.worker.BloodPressureMeasurementLogDataWorker
import jp.welvovan.karte.otherdb.UpdateBloodPressure
import jp.welvovan.karte.presentation.ui.devices.BloodPressure
import jp.welvovan.karte.presentation.ui.devices.MeasurementData
import jp.welvovan.karte.utils.DateFormatUtils
import jp.welvovan.karte.utils.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hands each blood-pressure reading to WorkManager: one request to the app server
 * (POST /api/v2/patient/vitals/blood_pressures/adjust, [BloodPressureMeasurementDataWorker]) and one to
 * the device vital log (POST /v1/addvitallog, [BloodPressureMeasurementLogDataWorker]), each with the
 * record JSON as its "jsonBody" input.
 */
class BloodPressureMeasurementUseCaseImpl(
    private val context: Context
) : BloodPressureMeasurementUseCase {

    /**
     * Readings are queued one at a time in list order, and an empty list queues nothing. The two
     * requests of a reading are enqueued separately and are not chained, so one can succeed while
     * the other fails.
     */
    override fun saveBloodPressureMeasurement(measurement: MeasurementData.BloodPressureList) {
        val workManager = WorkManager.getInstance(context)
        for (bloodPressure in measurement.data) {
            // The record as the server takes it: {record_date, device_sid, recorded_at, record_data:{blood_pressures:[...]}}
            val record = getRecordJsonObject(bloodPressure)
            workManager.enqueue(workRequest(BloodPressureMeasurementDataWorker::class.java, record.toString()))
            // The vital log gets the same record with the user id as device_unique_id.
            val logRecord = JsonUtils.getJsonObjForDevice(context, JSONObject(record.toString())) ?: continue
            workManager.enqueue(workRequest(BloodPressureMeasurementLogDataWorker::class.java, logRecord.toString()))
        }
    }

    private fun getRecordJsonObject(bloodPressure: BloodPressure): JSONObject {
        // The first two characters of this string must be hour digits, because getPressureClass
        // parses them as an int. Example: "07:30" gives class "1" and "18:05" gives "2".
        val time = DateFormatUtils.getNowHHmm(bloodPressure.date)
        val jAry = JSONArray()
        jAry.put(UpdateBloodPressure.getJsonObject(
            getPressureClass(time), Constants.DEVICE_STP_INDEX_NONE, time,
            bloodPressure.systolic, bloodPressure.diastolic, bloodPressure.pulse))
        return JsonUtils.getBloodPressureJsonObject(
            DateFormatUtils.getChoiceDate(bloodPressure.date), jAry, bloodPressure.deviceSid,
            DateFormatUtils.getDateTimeTZ(bloodPressure.date))
    }

    /**
     * 血圧のクラスを取得
     * "1" 起床時 (00:00-11:59)
     * "2" 就寝時 (12:00-23:59)
     */
    private fun getPressureClass(time: String): String =
        if (time.substring(0, 2).toInt() in 0 until 12) "1" else "2"

    private fun workRequest(worker: Class<out ListenableWorker>, jsonBody: String): OneTimeWorkRequest =
        OneTimeWorkRequest.Builder(worker)
            .setInputData(workDataOf("jsonBody" to jsonBody))
            .build()
}
