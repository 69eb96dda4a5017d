/*
 * Routes the device readings carried in Home's launch intent, or in a device screen's result, to
 * wherever each kind is confirmed or sent. handOffDeviceReadings deals first with the Bluetooth
 * and OMRON connect extras, then the GT-1840 glucose lists, then the Terumo list, which it splits
 * by record class. Glucose and weight rows are written as JSON into DatabaseHelper's queue, and
 * ConnectionReceiver is then called to send them. Steps are posted straight through the activities
 * repository. OMRON connect readings stay in the intent until a confirm dialog calls
 * OmcReadingsConfirmation, which reads them again from the activity's intent.
 */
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
import renbero.HRJoint.DataHRJoint
import renbero.HRJoint.GlucoseMeterDataHRJoint
import renbero.HRJoint.PedometerDataHRJoint
import renbero.HRJoint.WScaleDataHRJoint
import androidx.activity.ComponentActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import jp.welvovan.karte.models.activities.StepRequestModel
import jp.welvovan.karte.models.activities.StepRequestRecordDataModel
import jp.welvovan.karte.models.activities.StepRequestWalkingModel
import jp.welvovan.karte.otherdb.UpdateWeight
import jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect.*
import jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect.OmcBloodPressureMultiRecordConfirmDialog.OnOmcBloodPressureMultiRecordConfirmListener
import jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect.OmcBloodPressureSingleRecordConfirmDialog.OnOmcBloodPressureSingleRecordConfirmListener
import jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect.OmcStepsMultiRecordConfirmDialog.OnOmcStepsMultiRecordConfirmListener
import jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect.OmcStepsSingleRecordConfirmDialog.OnOmcStepsSingleRecordConfirmListener
import jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect.OmcWeightMultiRecordConfirmDialog.OnOmcWeightMultiRecordConfirmListener
import jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect.OmcWeightSingleRecordConfirmDialog.OnOmcWeightSingleRecordConfirmListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The readings a device screen hands to Home in its intent. Blood pressure ("renbero" from the
 * Terumo monitors) is confirmed in MeasurementDataConfirmDialogFragment, which has the
 * blood-pressure workers send it. GT-1840 glucose readings ("arklays", "sanwas") are stored in Room
 * and sent by DevicesViewModel (so are the Bluetooth GT-1830 and Sanwa Neo ones); the GT-1840's last stored
 * sequence number is kept for its next read.
 * Terumo glucose and weight readings go to the upload queue that ConnectionReceiver sends, MT-KT02 steps to
 * the activities call.
 */
internal fun HomeActivity.handOffDeviceReadings() {
    // Runs before the early returns below, so Bluetooth and OMRON connect extras are handled even
    // when no Terumo list came.
    handOffBluetoothAndOmcReadings()
    (intent.getSerializableExtra("arklays") as? ArrayList<*>)?.let { sendGlucose(DeviceDataType.ArklayDataType, it, "ArklayDataGT1840") }
    (intent.getSerializableExtra("sanwas") as? ArrayList<*>)?.let { sendGlucose(DeviceDataType.SanwaDataType, it, "SanwaDataGT1840") }
    // Without a "renbero" list the function stops here; the GT-1840 lists above have already been
    // handed to sendGlucose.
    val renbero = intent.getSerializableExtra("renbero") as? ArrayList<*> ?: return
    // The list mixes record classes. Each filterIsInstance pass takes one class, and an empty pass
    // writes or shows nothing.
    queueTerumoGlucose(renbero.filterIsInstance<GlucoseMeterDataHRJoint>())
    val steps = renbero.filterIsInstance<PedometerDataHRJoint>()
    if (steps.isNotEmpty()) {
        // Each pedometer record becomes one day row, with step and energy as text. Distance is
        // left out, so postSteps sends it as null.
        postSteps(this, steps.map { terumoReading(it, "day" to DateFormatUtils.getChoiceDate(it.date.time), "step" to "${it.step}", "energy" to "${it.calorie}") })
        // The MT-KT02's next read keeps only the days from this one on.
        getSharedPreferences("hrjoint", Context.MODE_PRIVATE).edit().putLong("latestDate", steps.last().date.timeInMillis).apply()
    }
    val weights = renbero.filterIsInstance<WScaleDataHRJoint>()
    // Locale.US keeps the decimal point a dot, and 62.456 becomes "62.46". Passing no OMRON pair
    // adds no device name or import time.
    if (weights.isNotEmpty()) queueWeights(this, weights.map { terumoReading(it, "weight" to "%.2f".format(Locale.US, it.weight), "time" to DateFormatUtils.getNowHHmm(it.date.time)) }, null)
    val pressures = renbero.filterIsInstance<BloodPressureDataHRJoint>().map {
        // A record without deviceSid falls back to TERUMO_SID.
        BloodPressure(it.date.time, it.diastolicPressure, it.systolicPressure, it.pulseRate, it.deviceSid ?: TERUMO_SID, null)
    }
    // With no pressures no dialog is shown, so a list holding only glucose, steps or weights ends
    // here.
    if (pressures.isEmpty()) return
    // This dialog uses the same tag as the one handOffBluetoothAndOmcReadings may already have
    // shown for the A&D and Omron pressures.
    MeasurementDataConfirmDialogFragment()
        .apply { arguments = bundleOf("data" to MeasurementData.BloodPressureList(pressures)) }
        .show(supportFragmentManager, MeasurementDataConfirmDialogFragment::class.java.simpleName)
}

/** The blood pressures a device screen returned ("data"), confirmed as the other monitors' are. */
internal fun HomeActivity.confirmDeviceReadings(data: Intent?) {
    // Stops when the result has no intent or no "data" parcel of this type.
    val readings = data?.getParcelableExtra<MeasurementData.BloodPressureList>("data") ?: return
    MeasurementDataConfirmDialogFragment()
        .apply { arguments = bundleOf("data" to readings) }
        .show(supportFragmentManager, MeasurementDataConfirmDialogFragment::class.java.simpleName)
}

private fun HomeActivity.sendGlucose(type: DeviceDataType, records: List<*>, prefsName: String) {
    // ViewModelProvider scoped to the activity returns one DevicesViewModel per activity. The
    // arklays and sanwas calls therefore share the same instance and its saveResult.
    val viewModel = ViewModelProvider(this, AppComponentProvider.from(this).viewModelFactoryProvider.get())[DevicesViewModel::class.java]
    val userId = DatabaseHelper.getInstance(this).userId
    val recordTime = System.currentTimeMillis()
    // Every key and value is turned into text, so a null value becomes "null".
    val readings = records.filterIsInstance<Map<*, *>>().map { r -> r.mapKeys { it.key.toString() }.mapValues { it.value.toString() } }
    val entities = ArrayList(readings.map { r ->
        val device = r.getValue("manufacture_code")
        // Both entity types take the same arguments: zero ids, the stored user, and the row's
        // device code, sequence number, glucose, timing and date. They also take one recordTime
        // shared by the whole batch. A row missing any of these keys makes getValue throw.
        if (type == DeviceDataType.ArklayDataType) {
            ArklayBloodGlucoseEntity(0L, 0, userId, device, null, r.getValue("sequence_no"), r.getValue("blood_sugar"),
                r.getValue("record_timing"), 0, "", r.getValue("record_date"), recordTime)
        } else {
            SanwaBloodGlucoseEntity(0L, 0, userId, device, null, r.getValue("sequence_no"), r.getValue("blood_sugar"),
                r.getValue("record_timing"), 0, "", r.getValue("record_date"), recordTime)
        }
    })
    // An empty list, or one with no map rows, is neither saved nor observed.
    if (entities.isEmpty()) return
    // The observer is attached before insertUpdateDeviceInfo so that it sees this save's outcome.
    // It is tied to the activity's lifecycle and ignores any result other than true.
    viewModel.saveResult.observe(this) { saved ->
        if (saved != true) return@observe
        // The device is judged by the first row only.
        if (readings.first()["manufacture_code"] == "GT-1840") {
            // Stores the highest sequence number of the batch under this list's preference file,
            // so rows 41, 43 and 42 store 43.
            getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putInt("gt_1840_latest_seq_no", readings.maxOf { it.getValue("sequence_no").toInt() }).apply()
        }
        // Sent only after a successful save, with the same recordTime that was stamped on the
        // entities.
        viewModel.postBloodSugarsDeviceInfo(type, recordTime, readings.first().getValue("manufacture_code"))
    }
    viewModel.insertUpdateDeviceInfo(type, entities)
}

private fun HomeActivity.queueTerumoGlucose(readings: List<GlucoseMeterDataHRJoint>) {
    // An empty list writes no rows and does not call ConnectionReceiver.
    if (readings.isEmpty()) return
    val db = DatabaseHelper.getInstance(this)
    for (g in readings) {
        // Each reading becomes its own record, holding a one-element array with the class from
        // glucoseClass and the reading's value.
        val sugars = JSONArray().put(UpdateGlucose.getJsonObject(glucoseClass(g), g.bloodGlucose))
        // Keyed by the reading's day and carrying TERUMO_SID; the time stamp is taken from
        // getDateTimeTZ() with no argument, not from the reading.
        val record = JsonUtils.getGlucoseJsonObject(DateFormatUtils.getChoiceDate(g.date.time), sugars, TERUMO_SID, DateFormatUtils.getDateTimeTZ())
        // Queued under the stored user in the glucose table, to be sent later.
        db.insertSync(db.userId, DatabaseHelper.TABLE_BLOOD_GLUCOSE, record.toString())
    }
    // Calls onReceive directly rather than broadcasting, once for the whole batch, with MESSAGE
    // set to "GLUCOSE".
    ConnectionReceiver().onReceive(this, Intent().putExtra("MESSAGE", "GLUCOSE"))
}

/** A Terumo reading as the other devices' readings go on: its time and device id, with [values]. */
private fun terumoReading(r: DataHRJoint, vararg values: Pair<String, String>) =
    mapOf("timestamp" to DateFormatUtils.getTimestampDialog(r.date.time), "device_sid" to TERUMO_SID, *values)

/**
 * The glucose class by the hour of the reading: before (odd) or two hours after (even) breakfast
 * 5-10, lunch 11-15 and supper 16-21; "7" at night (22-0), "8" early morning (1-4).
 */
private fun glucoseClass(g: GlucoseMeterDataHRJoint): String {
    // The after-meal flag only matters for the three meal bands.
    val after = GlucoseMeterDataHRJoint.isPostprandial(g.flag)
    // For example, 13:30 after a meal gives "4", 07:00 before a meal gives "1", and 03:10 gives
    // "8" whatever the flag says.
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

/**
 * The Bluetooth and OMRON connect readings. Blood pressure of the A&D devices ("aanddBPs") and of the
 * Omron HEM-9200T ("map") is confirmed in MeasurementDataConfirmDialogFragment, which has the
 * blood-pressure workers send it; A&D weights ("aanddWSs") go to the upload queue that
 * ConnectionReceiver sends, A&D steps ("aanddACTs") to the activities call. OMRON connect readings
 * ("omc_*_map") are shown in their confirm dialog (one reading or several) and sent on its confirmation.
 */
private fun HomeActivity.handOffBluetoothAndOmcReadings() {
    // A&D rows must carry device_sid, or the !! throws; HEM-9200T rows always get OMRON_SID. Both
    // lists are merged into one confirm dialog.
    val pressures = (readingsOf(intent, "aanddBPs").orEmpty().map { bloodPressureOf(it, it["device_sid"]!!) }
        + readingsOf(intent, "map").orEmpty().map { bloodPressureOf(it, OMRON_SID) })
    if (pressures.isNotEmpty()) {
        MeasurementDataConfirmDialogFragment()
            .apply { arguments = bundleOf("data" to MeasurementData.BloodPressureList(pressures)) }
            .show(supportFragmentManager, MeasurementDataConfirmDialogFragment::class.java.simpleName)
    }
    // readingsOf returns null for an absent or empty extra, so nothing is queued or posted then.
    readingsOf(intent, "aanddWSs")?.let { queueWeights(this, it, null) }
    readingsOf(intent, "aanddACTs")?.let { postSteps(this, it) }
    // Only the first of the three OMRON connect extras that holds readings gets a dialog: one
    // reading picks the single-record dialog, two or more the multi-record one. The dialogs are
    // built with no arguments, so the readings are not handed to them.
    val omcDialog = listOf<Triple<String, () -> DialogFragment, () -> DialogFragment>>(
        Triple("omc_blood_pressure_map", ::OmcBloodPressureSingleRecordConfirmDialog, ::OmcBloodPressureMultiRecordConfirmDialog),
        Triple("omc_weight_map", ::OmcWeightSingleRecordConfirmDialog, ::OmcWeightMultiRecordConfirmDialog),
        Triple("omc_steps_map", ::OmcStepsSingleRecordConfirmDialog, ::OmcStepsMultiRecordConfirmDialog),
    ).firstNotNullOfOrNull { (extra, single, multi) -> readingsOf(intent, extra)?.let { if (it.size == 1) single() else multi() } }
    // Tagged by the dialog's class name, for example "OmcWeightMultiRecordConfirmDialog".
    omcDialog?.show(supportFragmentManager, omcDialog::class.java.simpleName)
}

/** The readings a device screen put under [extra]; null when there are none. */
private fun readingsOf(intent: Intent, extra: String): List<Map<String, String>>? =
    (intent.getSerializableExtra(extra) as? ArrayList<*>)?.filterIsInstance<Map<String, String>>()?.takeIf { it.isNotEmpty() }

/**
 * diastolicVal and systolicVal are required integers, so a missing key or a non-number throws. A
 * missing or unparsable pulse becomes 0.
 */
private fun bloodPressureOf(r: Map<String, String>, deviceSid: String) = BloodPressure(
    DateFormatUtils.getStringTimestampDialog(r["timestamp"]), r.getValue("diastolicVal").toInt(),
    r.getValue("systolicVal").toInt(), r["pulse"]?.toIntOrNull() ?: 0, deviceSid, null)

/** Weights into the upload queue; OMRON connect rows also name the device and the time of this import. */
private fun queueWeights(context: Context, readings: List<Map<String, String>>, omc: Pair<String, String>?) {
    val db = DatabaseHelper.getInstance(context)
    for (r in readings) {
        // The row's own timestamp sets both the day and the time stamp, whereas Terumo glucose is
        // stamped with the current time.
        val date = DateFormatUtils.getStringTimestampDialog(r["timestamp"])
        // "time" may be missing; "weight" is required and must parse as a float.
        val weights = JSONArray().put(UpdateWeight.getJsonObject("0", r["time"], r.getValue("weight").toFloat()))
        // device_sid comes from the row; for Terumo weights, terumoReading sets it to TERUMO_SID.
        val record = JsonUtils.getWrightJsonObject(DateFormatUtils.getChoiceDate(date), weights, r["device_sid"], DateFormatUtils.getDateTimeTZ(date))
        // Only OMRON connect imports pass this pair, adding device_name and omc_latest_connect to
        // the record.
        omc?.let { record.put("device_name", it.first).put("omc_latest_connect", it.second) }
        db.insertSync(db.userId, DatabaseHelper.TABLE_WEIGHT, record.toString())
    }
    // One call for the whole batch, made after all rows are inserted.
    ConnectionReceiver().onReceive(context, Intent().putExtra("MESSAGE", "WEIGHT"))
}

/** Steps (with energy and distance where the device gives them) through the activities call, one record a day. */
private fun postSteps(activity: ComponentActivity, readings: List<Map<String, String>>) {
    // "day" is required. Energy, distance and step that are missing or unparsable become null.
    val body = readings.map { r ->
        val walking = StepRequestWalkingModel(r["energy"]?.toFloatOrNull(), r["distance"]?.toFloatOrNull(), r["step"]?.toIntOrNull())
        StepRequestModel(r.getValue("day"), StepRequestRecordDataModel(listOf(walking)), r["device_sid"],
            DateFormatUtils.formatyyyyMMddHHmmss.format(DateFormatUtils.getStringTimestampDialog(r["timestamp"])))
    }
    // The repository is looked up per call through AppComponentProvider.
    val repository = AppComponentProvider.from(activity).activitiesRepository
    // Runs on the IO dispatcher in the activity's lifecycleScope, so it is cancelled when the
    // activity is destroyed. The flow is collected only to make it run, and a null flow is
    // skipped.
    activity.lifecycleScope.launch(Dispatchers.IO) { repository.postHealthConnectSteps(body)?.collect {} }
}

/** The listeners of the six OMRON connect confirm dialogs; HomeActivity is them through [OmcReadingsConfirmation]. */
interface OmcRecordConfirmListeners : OnOmcBloodPressureSingleRecordConfirmListener, OnOmcBloodPressureMultiRecordConfirmListener,
    OnOmcWeightSingleRecordConfirmListener, OnOmcWeightMultiRecordConfirmListener,
    OnOmcStepsSingleRecordConfirmListener, OnOmcStepsMultiRecordConfirmListener

/** Sends the OMRON connect readings the user confirmed and keeps the time of this import for the device's next one. */
object OmcReadingsConfirmation : OmcRecordConfirmListeners {
    /**
     * Every dialog type ends in the same send, which takes its readings from the activity's
     * intent, not from the dialog.
     */
    override fun onConfirm(dialog: OmcBloodPressureSingleRecordConfirmDialog) = send(dialog)
    override fun onConfirm(dialog: OmcBloodPressureMultiRecordConfirmDialog) = send(dialog)
    override fun onConfirm(dialogFragment: OmcWeightSingleRecordConfirmDialog) = send(dialogFragment)
    override fun onConfirm(dialog: OmcWeightMultiRecordConfirmDialog) = send(dialog)
    override fun onConfirm(dialog: OmcStepsSingleRecordConfirmDialog) = send(dialog)
    override fun onConfirm(dialog: OmcStepsMultiRecordConfirmDialog) = send(dialog)

    private fun send(dialog: DialogFragment) {
        // requireActivity throws if the dialog is no longer attached.
        val activity = dialog.requireActivity()
        // May be absent from the intent.
        val deviceName = activity.intent.getStringExtra("omron_device_name")
        // The form OmronConnectActivity reads the last import in (UTC).
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        // These pressures skip MeasurementDataConfirmDialogFragment and are saved through the use
        // case, so each row must carry device_sid.
        readingsOf(activity.intent, "omc_blood_pressure_map")?.let { readings ->
            AppComponentProvider.from(activity).bloodPressureMeasurementUseCase.saveBloodPressureMeasurement(
                MeasurementData.BloodPressureList(readings.map { bloodPressureOf(it, it.getValue("device_sid")) }))
        }
        // Weights carry the device name, or an empty name when none came, paired with this
        // import's time.
        readingsOf(activity.intent, "omc_weight_map")?.let { queueWeights(activity, it, deviceName.orEmpty() to now) }
        readingsOf(activity.intent, "omc_steps_map")?.let { postSteps(activity, it) }
        // The import time is kept under the device name only when a name came with the intent.
        deviceName?.let { activity.getSharedPreferences("omron_connect_last_sync", Context.MODE_PRIVATE).edit().putString(it, now).apply() }
        // Dismissed only after all three extras have been read and handed off, whichever dialog
        // was confirmed.
        dialog.dismiss()
    }
}

/** The device id the app sends with readings of the Omron HEM-9200T. */
private const val OMRON_SID = "omr"
