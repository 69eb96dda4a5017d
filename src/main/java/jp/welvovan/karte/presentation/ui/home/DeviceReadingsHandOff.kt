package jp.welvovan.karte.presentation.ui.home

import android.content.Context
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
import renbero.HRJoint.BloodPressureDataHRJoint

/**
 * The readings a device screen hands to Home in its intent. Blood pressure ("renbero" from the
 * Terumo monitors) is confirmed in MeasurementDataConfirmDialogFragment, which has the
 * blood-pressure workers send it. GT-1840 glucose readings ("arklays", "sanwas") are stored in Room
 * and sent by DevicesViewModel; the meter's last stored sequence number is kept for its next read.
 */
internal fun HomeActivity.handOffDeviceReadings() {
    (intent.getSerializableExtra("arklays") as? ArrayList<*>)?.let { sendGlucose(DeviceDataType.ArklayDataType, it, "ArklayDataGT1840") }
    (intent.getSerializableExtra("sanwas") as? ArrayList<*>)?.let { sendGlucose(DeviceDataType.SanwaDataType, it, "SanwaDataGT1840") }
    val renbero = intent.getSerializableExtra("renbero") as? ArrayList<*> ?: return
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

/** The device id the app sends with Terumo readings. */
private const val TERUMO_SID = "trm"
