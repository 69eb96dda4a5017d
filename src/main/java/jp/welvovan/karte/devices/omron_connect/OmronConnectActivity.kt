package jp.welvovan.karte.devices.omron_connect

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import ea.ConnectButtonListener
import ea.DeviceClickListener
import ea.StopTrackingCancelListener
import ea.StopTrackingConfirmListener
import ea.UnlinkCancelListener
import ea.UnlinkConfirmListener

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.home.HomeActivity

import util.DateFormatter
import util.Logger
import util.ToastHelper

import md.DeviceCatalog

import org.json.JSONException
import org.json.JSONObject

import u9.OmronConnectClient
import u9.VitalDataRecord

import jp.welvovan.karte.db.DatabaseHelper

/**
 * The m-prefixed String fields are URL fragments that setURL rebuilds on each call and joins in a
 * fixed order. mDeviceTypeParam is the exception: only onResume assigns it, so a later setURL call
 * reuses its last value.
 */
class OmronConnectActivity : BaseActivity() {

    /**
     * Created in onCreate; syncVitalData dereferences it with !!, so a sync must run after
     * onCreate.
     */
    var client: OmronConnectClient? = null
    /**
     * Filled by syncVitalData with one map per grouped measurement and sent as an Intent extra;
     * stays null until a sync gets a cursor back.
     */
    var vitalDataMaps: ArrayList<HashMap<String, String>>? = null
    var mHost = ""
    var mUrlParam = ""
    var mDeviceTypeParam = ""
    var mTimeoutParam = ""
    var mCountry = ""
    var mCooperateFlag = ""
    var mCooperateBundleId = ""
    var mCategory = ""
    val mPrefix = ""
    var mSerialIdParam = ""
    val mMiddle = ""
    val mSuffix = ""
    var mReturnUrl = ""
    /**
     * Supplies the device lists and categoryOf, whose results 0, 1 and 2 lead to the blood
     * pressure, weight and steps extras in syncVitalData.
     */
    val catalog = DeviceCatalog()

    /**
     * Returns the comma-separated data type codes requested from the provider. syncVitalData also
     * counts the codes to decide how many consecutive records make one measurement: 4 for category
     * 0 and 3 for categories 1 and 2. Throws on a null device type. An unknown category gives an
     * empty string, which later turns the query result into -2.
     */
    fun getDataTypeCodes(deviceType: String?): String = when (catalog.categoryOf(deviceType!!)) {
        0    -> "1,2,3,6"
        1    -> "257,259,262"
        2    -> "513,548,576"
        else -> ""
    }

    /** OMRON Connect から計測データを取得してデータ変換し、ホーム画面へ遷移する */
    fun syncVitalData(deviceType: String?) {
        // Starts as the current time and is later moved forward to form the query end time.
        val calendar = Calendar.getInstance()
        deviceType!!

        // 最終同期日時を取得（なければ30日前から取得）
        val db = DatabaseHelper.getInstance(this)
        // The stored data is read as one JSON object keyed by device type. A missing key or
        // malformed JSON throws JSONException, which becomes an empty string and selects the
        // 30-day default.
        val json = db.toJson(db.load())
        val lastUpdateStr = try { JSONObject(json).getString(deviceType) } catch (e: JSONException) { "" }
        val started: Date? = if (lastUpdateStr.isEmpty()) {
            DeviceCatalog.dateDaysAgo(30)
        } else {
            try {
                // Parsed in UTC because the stored string ends in a literal Z. A string that does
                // not match the pattern gives null, and the elvis operator below falls back to 30
                // days ago again.
                val gmtCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply {
                    timeZone = gmtCal.timeZone
                }.parse(lastUpdateStr)
            } catch (e: ParseException) {
                null
            }
        } ?: DeviceCatalog.dateDaysAgo(30)

        // 血圧計以外は当日でなければ直近14日分とし、開始日時を0時に揃える
        val finalStarted: Date = if (!catalog.bloodPressureDevices.contains(deviceType)) {
            val now = Date()
            val startCal = Calendar.getInstance().apply { time = started!! }
            val nowCal = Calendar.getInstance().apply { time = now }
            // Same day is judged in the default time zone by comparing year and day of year.
            val sameDay = startCal[Calendar.YEAR] == nowCal[Calendar.YEAR] &&
                    startCal[Calendar.DAY_OF_YEAR] == nowCal[Calendar.DAY_OF_YEAR]
            // For example, a last sync yesterday gives 14 days ago at 00:00:00.000. A last sync
            // earlier today keeps today's date but is still cut back to midnight.
            val effectiveDate = if (sameDay) started!! else DeviceCatalog.dateDaysAgo(14)
            Calendar.getInstance().apply {
                time = effectiveDate
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.time
        } else {
            // Blood pressure devices keep the exact parsed instant, or 30 days ago, with no
            // truncation.
            started!!
        }

        // The end time is now plus 11 minutes, so a sync at 10:00 asks for records up to 10:11.
        calendar.add(Calendar.MINUTE, 11)
        // Index 0 is the start and index 1 is the end, both in epoch milliseconds.
        val dateArray = longArrayOf(finalStarted.time, calendar.time.time)
        finalStarted.toString()
        calendar.toString()

        val dataTypeCode = getDataTypeCodes(deviceType)
        val prefs = getSharedPreferences(deviceType, MODE_PRIVATE)
        // A missing entry becomes -1. toInt throws if the stored value is not numeric.
        val userId = prefs.getString("userId", "-1")!!.toInt()
        // A missing serialId becomes the string -1 and is still sent. A stored empty serialId
        // makes the result -2 below.
        val serialId = prefs.getString("serialId", "-1")

        // 体組成計・歩数計は終了日時を指定しない
        if (catalog.categoryOf(deviceType).let { it == 1 || it == 2 }) {
            // 0 is passed through unchanged as the end argument, because the normalisation below
            // only rewrites negative end times.
            dateArray[1] = 0L
        }

        // OMRON Connect の認証状態を確認し、計測データを取得する
        val omronClient = client!!
        val startTime = dateArray[0]
        val endTime = dateArray[1]
        var vitalDataList: ArrayList<VitalDataRecord>? = null
        // When the client reports it is not available, both queries are skipped and vitalDataList
        // stays null, which leads to the no-data toast.
        if (omronClient.isAvailable()) {
            val available = omronClient.isAvailable()
            val context = omronClient.context
            var result: Int
            if (!available) {
                result = -3
                for (appInfo in context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if (appInfo.packageName == "jp.co.omron.healthcare.omron_connect") {
                        result = -1
                        break
                    }
                }
            } else {
                // The activate query passes the client's access key and package name as selection
                // arguments. The result column of the first row decides whether data may be read.
                val activateCursor = context.contentResolver.query(
                    Uri.parse("content://jp.co.omron.healthcare.omron_connect.vitaldatacontentprovider/activate"),
                    null, null,
                    arrayOf<String?>(omronClient.accessKey, omronClient.packageName, 1.toString(), null, null, null),
                    null
                )
                activateCursor!!.moveToFirst()
                result = activateCursor.getString(activateCursor.getColumnIndex("result")).toInt()
                // A result of 0 stays 0, 500 to 504 become -5, and any other value becomes -1000.
                // Only 0 goes on to the data query.
                if (result in 500..504) {
                    result = -5
                } else if (result != 0) {
                    result = -1000
                }
            }
            // A successful activation is still turned into -2 when the device type or code list is
            // empty, or when a stored serialId is empty. A null serialId passes this check.
            if (result >= 0 && (deviceType == "" || dataTypeCode == "" || serialId != null && serialId == "")) {
                result = -2
            }
            if (result >= 0) {
                // Negative user ids become -1, negative start times become 0, and negative end
                // times become 0. The -1 default from the preferences is therefore sent as -1.
                val queryUserId = if (userId < 0) -1 else userId
                val queryStart = if (startTime < 0L) 0L else startTime
                val queryEnd = if (endTime >= 0L) endTime else 0L
                // Selection arguments are positional: device type, codes, start, end, three fixed
                // flags, user id and serial id. A null serialId is sent as the text null because
                // of toString on a nullable value.
                val cursor = context.contentResolver.query(
                    Uri.parse("content://jp.co.omron.healthcare.omron_connect.vitaldatacontentprovider/data"),
                    null, null,
                    arrayOf<String?>(deviceType, dataTypeCode, queryStart.toString(), queryEnd.toString(), 1.toString(),
                        0.toString(), 0.toString(), queryUserId.toString(), serialId.toString()),
                    null
                )
                // A null cursor leaves vitalDataList null. A non-null cursor with no rows gives an
                // empty list, which still counts as data and leads to HomeActivity.
                if (cursor != null) {
                    vitalDataList = ArrayList()
                    while (cursor.moveToNext()) {
                        val record = VitalDataRecord()
                        // Only IndexId, StartDate, Measurement and Exponent are stored in the
                        // record. The other columns are read, and some are parsed as numbers, but
                        // the values are discarded.
                        record.indexId = cursor.getString(cursor.getColumnIndex("IndexId")).toInt()
                        cursor.getString(cursor.getColumnIndex("DeviceType"))
                        cursor.getString(cursor.getColumnIndex("SerialId"))
                        cursor.getString(cursor.getColumnIndex("UserId")).toInt()
                        record.startDate = cursor.getString(cursor.getColumnIndex("StartDate")).toLong()
                        cursor.getString(cursor.getColumnIndex("EndDate")).toLong()
                        cursor.getString(cursor.getColumnIndex("StartDateLocal")).toLong()
                        cursor.getString(cursor.getColumnIndex("EndDateLocal")).toLong()
                        record.measurement = cursor.getString(cursor.getColumnIndex("Measurement")).toInt()
                        record.exponent = cursor.getString(cursor.getColumnIndex("Exponent")).toInt()
                        cursor.getString(cursor.getColumnIndex("Unit")).toInt()
                        cursor.getString(cursor.getColumnIndex("TimeZone"))
                        vitalDataList.add(record)
                    }
                    vitalDataList.toString()
                }
            }
        }
        Logger.log("### OmronConnectActivity vitalDataList:[$vitalDataList] ###")

        if (vitalDataList != null) {
            // The grouping relies on the provider returning each measurement's records
            // consecutively and in full: every dataTypeCount rows open a new map. With the three
            // scale codes, rows 0 to 2 fill the first map and row 3 opens the second.
            val dataTypeCount = getDataTypeCodes(deviceType).split(',').size
            var map: HashMap<String, String> = HashMap()
            vitalDataMaps = ArrayList()

            for (cnt in vitalDataList.indices) {
                if (cnt % dataTypeCount == 0) {
                    // Row 0 reuses the map created above, so that map becomes the first list
                    // entry.
                    if (cnt != 0) map = HashMap()
                    vitalDataMaps!!.add(map)
                }

                // Maps known model names to a device id string. HEM-7158T-JC maps to an id under
                // another model name, the same name getView displays for it. Unknown types get the
                // generic id.
                val dsid = when (deviceType) {
                    "HEM-6323T"    -> "android.omron.connect.hem6323t"
                    "HEM-6324T"    -> "android.omron.connect.hem6324t"
                    "HEM-6325T"    -> "android.omron.connect.hem6325t"
                    "HEM-7271T"    -> "android.omron.connect.hem7271t"
                    "HEM-7281T"    -> "android.omron.connect.hem7281t"
                    "HEM-7282T"    -> "android.omron.connect.hem7282t"
                    "HEM-7325T"    -> "android.omron.connect.hem7325t"
                    "HEM-7511T"    -> "android.omron.connect.hem7511t"
                    "HEM-7158T-JC" -> "android.omron.connect.hcr7501t"
                    "HBF-255T"     -> "android.omron.connect.hbf255t"
                    "HBF-256T"     -> "android.omron.connect.hbf256t"
                    "HJA-405T"     -> "android.omron.connect.hja405t"
                    else           -> "android.omron.connect"
                }
                // The same value is written for every row of a group, so each map ends up with one
                // device_sid.
                map["device_sid"] = dsid

                val rec         = vitalDataList[cnt]
                val measurement = rec.measurement
                // Holds 10 to the power of minus the record exponent, so dividing by it multiplies
                // by 10^exponent. For example, measurement 6543 with exponent -2 gives a divisor
                // of 100 and a weight of 65.43.
                val exponent    = Math.pow(10.0, rec.exponent * -1.toDouble())

                val cal: Calendar = Calendar.getInstance()
                val start: Date = Date(rec.startDate)
                // For step records (code 513) whose day of month differs from today's, the time
                // becomes 23:59:59 on the record's day. If the day matches, cal keeps the current
                // time, not the record's start.
                if (rec.indexId == 513) {
                    val startCal: Calendar = Calendar.getInstance()
                    startCal.time = start
                    if (cal[Calendar.DAY_OF_MONTH] != startCal[Calendar.DAY_OF_MONTH]) {
                        cal.time = start
                        cal[Calendar.HOUR_OF_DAY] = 23
                        cal[Calendar.MINUTE] = 59
                        cal[Calendar.SECOND] = 59
                    }
                } else {
                    cal.time = start
                }

                val timestamp = DateFormatter.formatDateTime(cal.time)
                val time      = DateFormatter.formatTime(cal.time)

                // Only codes 1, 257 and 513 write timestamp and time, so those rows supply the
                // time for the whole map. Codes with no branch, such as 6, are ignored but still
                // count toward the group size.
                when (rec.indexId) {
                    1 -> {
                        map["timestamp"]  = timestamp
                        map["time"]       = time
                        map["systolicVal"] = String.format("%d", measurement)
                        map["omc"]        = "omc"
                    }
                    2 -> {
                        map["diastolicVal"] = String.format("%d", measurement)
                    }
                    3 -> {
                        map["pulse"] = String.format("%d", measurement)
                    }
                    257 -> {
                        map["timestamp"] = timestamp
                        map["time"]      = time
                        val day: String  = DateFormatter.formatChoiceDate(cal.time)
                        map["day"] = day
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale is.
                        map["weight"] = String.format(Locale.US, "%.2f", measurement.toDouble() / exponent)
                    }
                    259 -> {
                        map["fatrate"] = String.format(Locale.US, "%.2f", measurement.toDouble() / exponent)
                    }
                    262 -> {
                        // A zero or negative BMI is stored as a dash instead of a number.
                        if (measurement > 0) {
                            map["bmi"] = String.format(Locale.US, "%.2f", measurement.toDouble() / exponent)
                        } else {
                            map["bmi"] = "-"
                        }
                    }
                    513 -> {
                        map["timestamp"] = timestamp
                        map["time"]      = time
                        val day: String  = DateFormatter.formatChoiceDate(cal.time)
                        map["day"]  = day
                        map["step"] = String.format("%d", measurement)
                    }
                    548 -> {
                        map["energy"] = String.format(Locale.US, "%.2f", measurement.toDouble() / exponent)
                    }
                    576 -> {
                        map["distance"] = String.format(Locale.US, "%.2f", measurement.toDouble() / exponent)
                    }
                }
            }

            // The map list travels as a Serializable extra under a key chosen by category. An
            // unknown category sends only the device name.
            val intent: Intent = Intent(this, HomeActivity::class.java)
            when (catalog.categoryOf(deviceType)) {
                0 -> intent.putExtra("omc_blood_pressure_map", vitalDataMaps)
                1 -> intent.putExtra("omc_weight_map",         vitalDataMaps)
                2 -> { Logger.log("### OmronConnectActivity omc_steps_map:[$vitalDataMaps] ###"); intent.putExtra("omc_steps_map", vitalDataMaps) }
            }
            intent.putExtra("omron_device_name", deviceType)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The new-task and clear-task flags make HomeActivity the root of a fresh task, and
            // finish also closes this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        } else {
            // Reached when the client was unavailable, activation failed, a parameter check
            // failed, or the provider returned no cursor.
            ToastHelper.show(this, "計測データがありませんでした。")
        }
    }

    /**
     * Runs before onResume, so the client exists by the time onResume can call syncVitalData. The
     * connect button's behaviour lives entirely in ConnectButtonListener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_omron_connect)

        val toolBar: Toolbar = findViewById(R.id.toolBar)
        toolBar.title = ""
        setSupportActionBar(toolBar)

        if (supportActionBar != null) {
            supportActionBar!!.setTitle("")
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        toolBar.setNavigationIcon(R.drawable.ic_arrow_back)
        client = OmronConnectClient(this, getPackageName())

        findViewById<View>(R.id.connectButton).setOnClickListener(ConnectButtonListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's back arrow behaves like the system back key.
        if (item.getItemId() == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /** OMRON connect returns to this open screen (singleTop); a transfer return is read from what its row kept. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing a transfer return with an empty intent sends onResume into its no-URI branch,
        // which reads the temporary preference files instead.
        setIntent(if (intent.data?.host == "transfer") Intent() else intent)
    }

    override fun onResume() {
        super.onResume()

        // The startup branch clears the intent before acting, so a later resume does not repeat
        // that step.
        val uri: Uri? = getIntent().getData()

        if (uri != null) {
            val callDev = uri.host
            val result = uri.getQueryParameter("result")
            Logger.log("### OmronConnectActivity onResume call mUri != null mUriHost:[" + callDev + "] mUriResult:[" + result + "] ###")

            if (callDev == "startup") {
                setIntent(Intent())
                // Results 0 and 2 go on to device registration. setURL(1, 0, ...) selects the
                // deviceregist screen with no timeout, and the URL is opened with ACTION_VIEW.
                if (result == "0" || result == "2") {
                    val prefs = getSharedPreferences("tmpOMCDeviceType", Context.MODE_PRIVATE)
                    val deviceType = prefs.getString("deviceType", "")
                    // Must be set before setURL, because setURL appends mDeviceTypeParam but never
                    // assigns it.
                    mDeviceTypeParam = "&deviceType=$deviceType"
                    val uri2: Uri = Uri.parse(setURL(1, 0, deviceType))
                    val intent: Intent = Intent(Intent.ACTION_VIEW, uri2)
                    startActivity(intent)
                }
            } else if (callDev == "deviceregist") {
                if (result == "0") {
                    val serialId: String? = uri.getQueryParameter("serialId")
                    val userId: String? = uri.getQueryParameter("userId")
                    val displayName: String? = uri.getQueryParameter("displayName")
                    val deviceType: String? = uri.getQueryParameter("deviceType")
                    val sp: SharedPreferences = getSharedPreferences(deviceType, Context.MODE_PRIVATE)
                    val serialIdCheck: String? = sp.getString("serialId", null)
                    Logger.log("### OmronConnectActivity serialId:[" + serialId + "] userId:[" + userId + "] displayName:[" + displayName + "] deviceType:[" + deviceType + "] serialIdCheck:[" + serialIdCheck + "] ###")

                    // An existing link is kept: the callback values are stored only when no
                    // serialId is saved for that device type yet.
                    if (serialIdCheck == null || serialIdCheck.isEmpty()) {
                        val editor1: SharedPreferences.Editor = sp.edit()
                        editor1.putString("serialId", serialId)
                        editor1.putString("userId", userId)
                        editor1.putString("displayName", displayName)
                        editor1.putString("deviceType", deviceType)
                        editor1.apply()
                    }

                    // Clearing tmpOMCSerialId before syncing stops the no-URI branch from syncing
                    // this device again on a later resume.
                    val prefs: SharedPreferences = getSharedPreferences("tmpOMCSerialId", Context.MODE_PRIVATE)
                    val editor2: SharedPreferences.Editor = prefs.edit()
                    editor2.clear()
                    editor2.apply()

                    // When data is found, syncVitalData starts HomeActivity and finishes this
                    // screen before the device list below matters.
                    syncVitalData(deviceType)
                }

                // tmpOMCDeviceType is cleared for every deviceregist result, whether it succeeded
                // or not.
                val prefs: SharedPreferences = getSharedPreferences("tmpOMCDeviceType", Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = prefs.edit()
                editor.clear()
                editor.apply()
            }
        } else {
            // With no callback URI, a pending serialId entry together with a saved device type
            // triggers a sync. Both temporary files are then cleared, so this happens once.
            val prefs: SharedPreferences = getSharedPreferences("tmpOMCSerialId", Context.MODE_PRIVATE)
            val serialId: String? = prefs.getString("serialId", null)
            Logger.log("### OmronConnectActivity onResume call mUri == null serialId:[" + serialId + "] ###")

            if (serialId != null) {
                val sp: SharedPreferences = getSharedPreferences("tmpOMCDeviceType", Context.MODE_PRIVATE)
                val deviceType: String? = sp.getString("deviceType", null)

                if (deviceType != null) {
                    syncVitalData(deviceType)
                }

                val editor: SharedPreferences.Editor = sp.edit()
                editor.clear()
                editor.apply()
            }

            val editor: SharedPreferences.Editor = prefs.edit()
            editor.clear()
            editor.apply()
        }

        // Rebuilt on every resume, so the switches reflect the current per-device serialId files.
        // Devices are listed as blood pressure, then scale, then activity.
        val deviceList: ArrayList<DeviceItem> = ArrayList()

        for (deviceName in catalog.bloodPressureDevices) {
            val item = DeviceItem()
            item.name = deviceName
            if (hasSerialId(deviceName)) item.selected = true
            // The drawable name is the model lowercased with hyphens replaced by underscores; for
            // example, HBF-255T becomes hbf_255t. getIdentifier returns 0 when no such drawable
            // exists, and decodeResource then gives no bitmap.
            val iconName: String   = deviceName.lowercase(Locale.getDefault()).replace(Regex("-"), "_")
            val imageResId: Int    = resources.getIdentifier(iconName, "drawable", packageName)
            item.image = BitmapFactory.decodeResource(resources, imageResId)
            deviceList.add(item)
        }

        for (deviceName in catalog.scaleDevices) {
            val item = DeviceItem()
            item.name = deviceName
            if (hasSerialId(deviceName)) item.selected = true
            val iconName: String = deviceName.lowercase(Locale.getDefault()).replace(Regex("-"), "_")
            val imageResId: Int  = resources.getIdentifier(iconName, "drawable", packageName)
            item.image = BitmapFactory.decodeResource(resources, imageResId)
            deviceList.add(item)
        }

        for (deviceName in catalog.activityDevices) {
            val item = DeviceItem()
            item.name = deviceName
            if (hasSerialId(deviceName)) item.selected = true
            val iconName: String = deviceName.lowercase(Locale.getDefault()).replace(Regex("-"), "_")
            val imageResId: Int  = resources.getIdentifier(iconName, "drawable", packageName)
            item.image = BitmapFactory.decodeResource(resources, imageResId)
            deviceList.add(item)
        }

        val adapter: DeviceAdapter = DeviceAdapter(this, deviceList)
        val deviceListView: ListView = findViewById(R.id.deviceListView)
        deviceListView.adapter = adapter
    }

    /**
     * A device counts as linked when its own preferences file holds a non-empty serialId.
     */
    fun hasSerialId(deviceName: String): Boolean {
        val prefs: SharedPreferences = getSharedPreferences(deviceName, Context.MODE_PRIVATE)
        val serialId: String? = prefs.getString("serialId", "")
        return !(serialId == null || serialId.isEmpty())
    }

    fun setURL(returnCode:Int, timeout:Int, deviceType:String?): String {
        val prefs: SharedPreferences = getSharedPreferences(deviceType, Context.MODE_PRIVATE)
        val serialId = prefs.getString("serialId", null)
        mHost = SCREENS[returnCode][1]
        // Starts with the equals sign that the returnUrl parameter name on the next line lacks.
        mReturnUrl = "=mykarte://$mHost"
        mUrlParam = "?appName=SampleHealthApp&returnUrl$mReturnUrl"
        // Throws on a null device type. The when block turns categoryOf's 0, 1 and 2 into
        // CATEGORIES indexes 2, 1 and 4.
        mCategory = "&category=" + CATEGORIES[when (catalog.categoryOf(deviceType!!)) { 0 -> 2; 1 -> 1; 2 -> 4; else -> 0 }][1]
        mCountry = "&residentArea=" + COUNTRIES[44][1]
        mCooperateFlag = "&cooperateFlag=" + COOPERATE_FLAGS[1][1]
        Logger.log("### setURL call serialId:[$serialId] mHost:[$mHost] mReturnUrl:[$mReturnUrl] mUrlParam:[$mUrlParam] mCategory:[$mCategory] mCountry:[$mCountry] mCooperateFlag:[$mCooperateFlag] ###")

        var bundleId: String? = null
        mSerialIdParam = if (serialId != null) "&serialId=$serialId" else ""
        val context: Context = getApplicationContext()
        try {
            // Reads this app's own package name through PackageManager for the cooperateBundleId
            // parameter.
            val pi: PackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            bundleId = pi.packageName
        } catch (e: Exception) {
        }
        mCooperateBundleId = "&cooperateBundleId=$bundleId"

        // The timeout is appended only when positive. onResume passes 0, so the parameter is left
        // out there.
        mTimeoutParam = if (timeout > 0) "&timeout=" + String.format("%d", timeout) else ""

        if (returnCode == 4) {
            return "omronconnect://$mHost$mUrlParam$mSerialIdParam$mTimeoutParam"
        }

        Logger.log("### setURL URL:[omronconnect://$mHost$mUrlParam$mDeviceTypeParam$mCategory$mTimeoutParam$mCountry$mCooperateFlag$mCooperateBundleId$mPrefix$mSerialIdParam$mMiddle$mSuffix] ###")
        return "omronconnect://$mHost$mUrlParam$mDeviceTypeParam$mCategory$mTimeoutParam$mCountry$mCooperateFlag$mCooperateBundleId$mPrefix$mSerialIdParam$mMiddle$mSuffix"
    }

    /**
     * Passes 0 as the layout resource because getView inflates devicelist_item itself.
     */
    inner class DeviceAdapter(context: Context, deviceList: ArrayList<DeviceItem>?) :
        ArrayAdapter<DeviceItem?>(context, 0, deviceList) {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item: DeviceItem? = getItem(position)
            // Recycled rows are reused, so every view property and listener is set again on each
            // call.
            val view: View = convertView ?: inflater.inflate(R.layout.devicelist_item, null)

            view.setOnClickListener(DeviceClickListener(this@OmronConnectActivity, item!!.name))

            val deviceImage = view.findViewById<View>(R.id.deviceImage) as ImageView
            deviceImage.tag = item.name
            val image: Bitmap? = item.image
            if (image != null) {
                deviceImage.setImageBitmap(image)
                deviceImage.visibility = View.VISIBLE
            } else {
                deviceImage.visibility = View.INVISIBLE
            }

            val deviceTextView: TextView = view.findViewById<View>(R.id.deviceItem) as TextView
            // This model is displayed under another model name, matching the device id it maps to
            // in syncVitalData.
            if (item.name == "HEM-7158T-JC") {
                deviceTextView.text = "HCR-7501T"
            } else {
                deviceTextView.text = item.name
            }

            val deviceSwitch : Switch? = view.findViewById<Switch>(R.id.deviceSwitch)
            // Devices with an image show dark text, and their switch appears, checked, only when
            // linked. Devices without an image get a different text colour and no switch.
            if (image != null) {
                val selected: Boolean = item.selected
                if (selected) {
                    deviceTextView.setTextColor(-0x1000000)
                    deviceSwitch!!.isChecked = selected
                    deviceSwitch.visibility = View.VISIBLE
                } else {
                    deviceTextView.setTextColor(-0x1000000)
                    deviceSwitch!!.visibility = View.GONE
                }
            } else {
                deviceTextView.setTextColor(-0x10000)
                deviceSwitch!!.visibility = View.GONE
            }

            // Attached on every bind, replacing any listener left from the row's previous use.
            deviceSwitch!!.setOnCheckedChangeListener(CheckedChangeListener(item.name))

            return view
        }

        inner class CheckedChangeListener(deviceName: String?) : CompoundButton.OnCheckedChangeListener {
            var mDeviceName: String? = null
            init{
                mDeviceName = deviceName
            }

            /**
             * Only unchecking does anything. Activity devices (category 2) get a stop-tracking
             * confirmation and others get an unlink confirmation, with each listener receiving the
             * switch view. With no device name, the switch is forced back on.
             */
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (!isChecked) {
                    if (mDeviceName != null) {
                        if (catalog.categoryOf(mDeviceName!!) == 2) {
                            val builder = AlertDialog.Builder(this@OmronConnectActivity)
                            builder.setMessage("活動量の取得を停止します。よろしいですか？")
                            builder.setPositiveButton("はい", StopTrackingConfirmListener(this@OmronConnectActivity, this, buttonView))
                            builder.setNegativeButton("いいえ", StopTrackingCancelListener(buttonView))
                            builder.show()
                        } else {
                            val builder = AlertDialog.Builder(this@OmronConnectActivity)
                            builder.setMessage("連携を解除します。よろしいですか？")
                            builder.setPositiveButton("はい", UnlinkConfirmListener(this@OmronConnectActivity, this, buttonView))
                            builder.setNegativeButton("いいえ", UnlinkCancelListener(buttonView))
                            builder.show()
                        }
                    } else {
                        // Turning the switch back on calls this listener again with isChecked
                        // true, which does nothing.
                        buttonView.isChecked = true
                    }
                }
            }
        }
    }

    /**
     * selected marks a device with a saved serialId. A null image makes getView show the device as
     * unavailable, with no switch.
     */
    inner class DeviceItem() {
        var image: Bitmap? = null
        var name:String?=null
        var selected:Boolean=false
    }

    companion object {
        /**
         * Each entry pairs a label with a URL host. setURL reads index 1, and onResume compares
         * callback hosts with the same strings. Entries 2 and 3 share a host.
         */
        @JvmField
        val SCREENS = arrayOf(
            arrayOf("起動", "startup"),
            arrayOf("機器登録", "deviceregist"),
            arrayOf("機器設定", "devicesetting"),
            arrayOf("機器削除", "devicesetting"),
            arrayOf("データ転送", "transfer"),
            arrayOf("アプリ連携", "cooperationsetting"),
            arrayOf("クラウド同期", "cloudsetting"),
            arrayOf("指定なし", "")
        )
        /**
         * Each entry pairs a label with a residentArea code; setURL always uses index 44.
         */
        @JvmField
        val COUNTRIES = arrayOf(
            arrayOf("指定なし", ""), arrayOf("Australia", "au"),
            arrayOf("Austria", "at"), arrayOf("Belgium", "be"), arrayOf("Bulgaria", "bg"), arrayOf("Croatia", "hr"),
            arrayOf("Czech Republic", "cz"), arrayOf("Denmark", "dk"), arrayOf("Estonia", "ee"), arrayOf("Finland", "fi"),
            arrayOf("France", "fr"), arrayOf("Germany", "de"), arrayOf("Greece", "gr"), arrayOf("Hungary", "hu"),
            arrayOf("Iceland", "is"), arrayOf("Ireland", "ie"), arrayOf("Israel", "il"), arrayOf("Italy", "it"),
            arrayOf("Latvia", "lv"), arrayOf("Lithuania", "lt"), arrayOf("Luxembourg", "lu"), arrayOf("Malaysia", "my"),
            arrayOf("Malta", "mt"), arrayOf("Netherlands", "nl"), arrayOf("Norway", "no"), arrayOf("Poland", "pl"),
            arrayOf("Portugal", "pt"), arrayOf("Romania", "ro"), arrayOf("Serbia", "rs"), arrayOf("Singapore", "sg"),
            arrayOf("Slovakia", "sk"), arrayOf("Slovenia", "si"), arrayOf("South Africa", "za"), arrayOf("Spain", "es"),
            arrayOf("Sweden", "se"), arrayOf("Switzerland", "ch"), arrayOf("Thailand", "th"), arrayOf("Turkey", "tr"),
            arrayOf("Ukraine", "ua"), arrayOf("United Arab Emirates", "ae"), arrayOf("United Kingdom", "gb"),
            arrayOf("Vietnam", "vn"), arrayOf("中国", "cn"), arrayOf("台灣", "tw"), arrayOf("日本", "jp")
        )
        /**
         * setURL always uses index 1, whose value is on.
         */
        @JvmField
        val COOPERATE_FLAGS = arrayOf(
            arrayOf("指定なし", ""),
            arrayOf("on", "on"),
            arrayOf("off", "off")
        )
        /**
         * The index order does not follow categoryOf's values: setURL maps category 0 to index 2,
         * 1 to 1 and 2 to 4.
         */
        @JvmField
        val CATEGORIES = arrayOf(
            arrayOf("指定なし", ""),
            arrayOf("体組成計", "1"),
            arrayOf("血圧計", "0"),
            arrayOf("血糖系", "9"),
            arrayOf("歩数・活動量計", "2")
        )

        @JvmStatic
        fun clearPreferences(activity: OmronConnectActivity, pref_name: String) {
            // Removes every key from the named preferences file one by one. An empty file is left
            // alone, with no edit applied.
            val sp = activity.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
            val editor = sp.edit()
            val all = sp.all
            if (all.isNotEmpty()) {
                for (key in all.keys) editor.remove(key)
                editor.apply()
            }
        }
    }
}
