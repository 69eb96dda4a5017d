package jp.welvovan.karte.presentation.ui.home

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import di.AppComponentProvider
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.infra.db.entity.ArklayBloodGlucoseEntity
import jp.welvovan.karte.infra.db.entity.SanwaBloodGlucoseEntity
import jp.welvovan.karte.presentation.ui.devices.BloodPressure
import jp.welvovan.karte.presentation.ui.devices.DevicesViewModel
import jp.welvovan.karte.presentation.ui.devices.DevicesViewModel.DeviceDataType
import jp.welvovan.karte.presentation.ui.devices.MeasurementData
import jp.welvovan.karte.presentation.ui.devices.MeasurementDataConfirmDialogFragment
import jp.welvovan.karte.otherdb.UpdateGlucose
import jp.welvovan.karte.services.ConnectionReceiver
import jp.welvovan.karte.utils.DateFormatUtils
import jp.welvovan.karte.utils.JsonUtils
import org.json.JSONArray
import renbero.HRJoint.BloodPressureDataHRJoint
import renbero.HRJoint.GlucoseMeterDataHRJoint

/**
 * The readings a device screen hands to Home in its intent. Blood pressure ("renbero" from the
 * Terumo monitors) is confirmed in MeasurementDataConfirmDialogFragment, which has the
 * blood-pressure workers send it. GT-1840 glucose readings ("arklays", "sanwas") are stored in Room
 * and sent by DevicesViewModel; the meter's last stored sequence number is kept for its next read.
 * Terumo glucose readings go to the upload queue that ConnectionReceiver sends.
 */
internal fun HomeActivity.handOffDeviceReadings() {
    (intent.getSerializableExtra("arklays") as? ArrayList<*>)?.let { sendGlucose(DeviceDataType.ArklayDataType, it, "ArklayDataGT1840") }
    (intent.getSerializableExtra("sanwas") as? ArrayList<*>)?.let { sendGlucose(DeviceDataType.SanwaDataType, it, "SanwaDataGT1840") }
    val renbero = intent.getSerializableExtra("renbero") as? ArrayList<*> ?: return
    queueTerumoGlucose(renbero.filterIsInstance<GlucoseMeterDataHRJoint>())
    val pressures = renbero.filterIsInstance<BloodPressureDataHRJoint>().map {
        BloodPressure(it.date.time, it.diastolicPressure, it.systolicPressure, it.pulseRate, it.deviceSid ?: TERUMO_SID, null)
    }
    if (pressures.isEmpty()) return
    MeasurementDataConfirmDialogFragment()
        .apply { arguments = bundleOf("data" to MeasurementData.BloodPressureList(pressures)) }
        .show(supportFragmentManager, MeasurementDataConfirmDialogFragment::class.java.simpleName)
}

private fun HomeActivity.sendGlucose(type: DeviceDataType, records: List<*>, prefsName: String) {
    val viewModel = ViewModelProvider(this, AppComponentProvider.from(this).viewModelFactoryProvider.get())[DevicesViewModel::class.java]
    val userId = DatabaseHelper.getInstance(this).userId
    val recordTime = System.currentTimeMillis()
    val readings = records.filterIsInstance<Map<*, *>>().map { r -> r.mapKeys { it.key.toString() }.mapValues { it.value.toString() } }
    val entities = ArrayList(readings.map { r ->
        val device = r.getValue("manufacture_code")
        if (type == DeviceDataType.ArklayDataType) {
            ArklayBloodGlucoseEntity(0L, 0, userId, device, null, r.getValue("sequence_no"), r.getValue("blood_sugar"),
                r.getValue("record_timing"), 0, "", r.getValue("record_date"), recordTime)
        } else {
            SanwaBloodGlucoseEntity(0L, 0, userId, device, null, r.getValue("sequence_no"), r.getValue("blood_sugar"),
                r.getValue("record_timing"), 0, "", r.getValue("record_date"), recordTime)
        }
    })
    if (entities.isEmpty()) return
    viewModel.saveResult.observe(this) { saved ->
        if (saved != true) return@observe
        getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            .putInt("gt_1840_latest_seq_no", readings.maxOf { it.getValue("sequence_no").toInt() }).apply()
        viewModel.postBloodSugarsDeviceInfo(type, recordTime, readings.first().getValue("manufacture_code"))
    }
    viewModel.insertUpdateDeviceInfo(type, entities)
}

private fun HomeActivity.queueTerumoGlucose(readings: List<GlucoseMeterDataHRJoint>) {
    if (readings.isEmpty()) return
    val db = DatabaseHelper.getInstance(this)
    for (g in readings) {
        val sugars = JSONArray().put(UpdateGlucose.getJsonObject(glucoseClass(g), g.bloodGlucose))
        val record = JsonUtils.getGlucoseJsonObject(DateFormatUtils.getChoiceDate(g.date.time), sugars, TERUMO_SID, DateFormatUtils.getDateTimeTZ())
        db.insertSync(db.userId, DatabaseHelper.TABLE_BLOOD_GLUCOSE, record.toString())
    }
    ConnectionReceiver().onReceive(this, Intent().putExtra("MESSAGE", "GLUCOSE"))
}

/**
 * The glucose class by the hour of the reading: before (odd) or two hours after (even) breakfast
 * 5-10, lunch 11-15 and supper 16-21; "7" at night (22-0), "8" early morning (1-4).
 */
private fun glucoseClass(g: GlucoseMeterDataHRJoint): String {
    val after = GlucoseMeterDataHRJoint.isPostprandial(g.flag)
    return when (g.date.get(java.util.Calendar.HOUR_OF_DAY)) {
        in 5..10 -> if (after) "2" else "1"
        in 11..15 -> if (after) "4" else "3"
        in 16..21 -> if (after) "6" else "5"
        in 1..4 -> "8"
        else -> "7"
    }
}

/** The device id the app sends with Terumo readings. */
private const val TERUMO_SID = "trm"
