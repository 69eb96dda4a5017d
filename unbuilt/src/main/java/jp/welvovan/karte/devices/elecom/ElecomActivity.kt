package jp.welvovan.karte.devices.elecom

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.calrovia.ble.bean.BloodPressureData
import com.calrovia.ble.bean.LsDeviceInfo
import com.calrovia.ble.bean.constant.BluetoothStatus
import com.calrovia.ble.bean.constant.ManagerStatus
import com.calrovia.ble.bean.constant.SdkPermission
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListMap
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.devices.common.BaseBluetoothPairReceiveActivity
import jp.welvovan.karte.devices.common.BaseBluetoothPairReceiveActivity.BleStatus
import jp.welvovan.karte.presentation.ui.devices.BloodPressure
import jp.welvovan.karte.presentation.ui.devices.MeasurementData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import r8.q_2

class ElecomActivity : BaseBluetoothPairReceiveActivity() {

    @Volatile
    private lateinit var deviceInfo: LsDeviceInfo
    @Volatile
    private var saveDeviceInfo: SaveDeviceInfo? = null
    @Volatile
    private var deviceUser: q_2? = null
    @Volatile
    private lateinit var deviceType: ElecomDevice
    private var pairingJob: Job? = null
    private var receivingJob: Job? = null

    internal companion object {

        fun ElecomActivity.finishWithBloodPressures(bloodPressureDataList: List<BloodPressureData>) {
            val intent = this.intent
            val bloodPressureList =
                MeasurementData.BloodPressureList(
                    bloodPressureDataList.map {
                        // A new formatter is made per reading because SimpleDateFormat is not
                        // thread-safe. A timestamp that doesn't match the pattern throws
                        // ParseException, and no result is set.
                        val datetime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(it.c)
                        BloodPressure(
                            datetime,
                            it.g.toInt(),
                            it.k.toInt(),
                            it.j.toInt(),
                            deviceType.deviceId,
                            it.i?.c,
                        )
                    }
                )
            // The caller reads the readings from the "data" extra when the result is RESULT_OK.
            intent.putExtra("data", bloodPressureList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        fun ElecomActivity.startReceiving() =
            updateBleStatus(BleStatus.RECEIVING).also {
                // The job is kept so onForgetBleDeviceButtonTapped can cancel receiving.
                receivingJob = launch { receiveData() }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The activity cannot start without the EXTRA_DEVICE_TYPE extra; if it is missing, the !!
        // throws. The value keys the saved pairing and tags every reading.
        deviceType = intent.getParcelableExtra<ElecomDevice>("EXTRA_DEVICE_TYPE")!!
        super.onCreate(savedInstanceState)

        binding.forgetDevice.setOnClickListener { onForgetBleDeviceButtonTapped() }
        bleStatus.observe(this) {
            binding.deviceConnectedText.run {
                if (it == BleStatus.RECEIVING || it == BleStatus.PAIRING) {
                    visibility = View.VISIBLE
                    text = "ユーザー番号No.${deviceUser?.c}と連携中"
                } else {
                    visibility = View.GONE
                }
            }
        }

        // A missing preference or a null Moshi result leaves saveDeviceInfo null, which sends the
        // flow to pairing.
        saveDeviceInfo =
            preferences.getString(deviceType.displayName, null)?.let {
                KarteApplication.getInstance().moshi
                    .adapter(SaveDeviceInfo::class.java)
                    .fromJson(it)
            }?.also { saveDeviceInfo ->
                deviceInfo = LsDeviceInfo().apply {
                    c = saveDeviceInfo.deviceId
                    a = saveDeviceInfo.broadcastId
                    n = saveDeviceInfo.macAddress
                    f = saveDeviceInfo.deviceType
                    I = saveDeviceInfo.protocolType
                    H = saveDeviceInfo.password
                }
                deviceUser = q_2(saveDeviceInfo.deviceUserNo, saveDeviceInfo.deviceUserName)
                // This is the first use of bleManager, so the SDK initialization below runs here.
                bleManager.q(
                    saveDeviceInfo.deviceUserNo,
                    deviceInfo.n,
                    saveDeviceInfo.deviceUserName
                )
            }

        if (saveDeviceInfo != null) {
            withBlePermissions {
                startReceiving()
            }
        } else {
            updateBleStatus(BleStatus.READY_TO_PAIR).also {
                // Posting defers pairing until onCreate and super.onCreate have both returned.
                Handler(Looper.getMainLooper()).post { onPairButtonTapped() }
            }
        }
    }

    // Initializes the BLE SDK singletons the first time the manager is requested.
    internal val bleManager: w7.c_2 by lazy {
        val manager = w7.c_2.s()
        if (!manager.a) {
            val applicationContext = this.applicationContext
            // The flag is checked again so the setup runs only once per manager. The lazy delegate
            // caches the result, so if setup fails, this activity does not retry.
            if (!manager.a) {
                if (applicationContext != null) {
                    val status = ManagerStatus.FREE
                    var permission: Any? = null
                    manager.v(status, null)
                    w7.c_2.h = applicationContext
                    w7.c_2.g = 255
                    com.calrovia.ble.c.a.b_2(manager.d)

                    val gattManager = u8.a_2.q()
                    // The g flag stops a second activity from re-creating the GATT thread and
                    // handler.
                    synchronized(gattManager) {
                        if (!gattManager.g) {
                            gattManager.m = false
                            gattManager.i = BluetoothStatus.UNKNOWN
                            gattManager.j = false
                            gattManager.k = false
                            gattManager.h = 0
                            gattManager.g = true
                            gattManager.a = applicationContext
                            gattManager.d =
                                (applicationContext.getSystemService("bluetooth") as BluetoothManager).adapter
                            gattManager.b = HandlerThread("GattHandlerThread")
                            gattManager.b.start()
                            gattManager.c = u8.c_2(gattManager, applicationContext.mainLooper)
                            // 10 is Thread.MAX_PRIORITY.
                            gattManager.b.priority = 10
                            synchronized(gattManager) {
                                gattManager.e = false
                            }
                        }
                    }

                    val scanCentre = g8.a_2.q()
                    val scanContext = w7.c_2.h
                    synchronized(scanCentre) {
                        scanCentre.a = scanContext
                        // The w flag limits this setup to one run. The thread must start before
                        // .looper is read, because getLooper returns null for a thread that has
                        // not started.
                        if (!scanCentre.w) {
                            scanCentre.h = status
                            scanCentre.t = HandlerThread("ScanCentreThread")
                            scanCentre.t.start()
                            scanCentre.u = g8.f_2(scanCentre, scanCentre.t.looper)
                            synchronized(scanCentre) {
                                scanCentre.s = false
                            }
                            scanCentre.i = 0
                            scanCentre.f = false
                            scanCentre.e = 0
                            scanCentre.d = 0
                            scanCentre.w = true
                            scanCentre.r = g8.a_2.A
                            scanCentre.p = g8.a_2.z
                            scanCentre.q = g8.a_2.y
                            scanCentre.v = null
                            scanCentre.x = ConcurrentSkipListMap()
                            scanCentre.b = null
                            scanCentre.c = ArrayList()
                        }
                    }

                    val dataSyncCentre = h8.a_2.q()
                    val syncContext = w7.c_2.h
                    // This block has no flag of its own. Only manager.a keeps it from starting
                    // another DataSyncCentreHandler thread.
                    synchronized(dataSyncCentre) {
                        dataSyncCentre.a = syncContext
                        dataSyncCentre.r(status, "init device centre")
                        dataSyncCentre.c = status
                        dataSyncCentre.b = null
                        dataSyncCentre.r = 0
                        dataSyncCentre.d = ArrayList()
                        dataSyncCentre.l = ConcurrentSkipListMap()
                        dataSyncCentre.m = ConcurrentSkipListMap()
                        dataSyncCentre.b = null
                        dataSyncCentre.i = HandlerThread("DataSyncCentreHandler")
                        dataSyncCentre.i.start()
                        val syncHandler = h8.f_2(dataSyncCentre, dataSyncCentre.i.looper)
                        dataSyncCentre.j = syncHandler
                        dataSyncCentre.e = h8.g_2(syncHandler)
                    }

                    val deviceCentre = d8.a_2.q()
                    val deviceContext = w7.c_2.h
                    val managerCallback = manager.e
                    deviceCentre.a = deviceContext
                    deviceCentre.s(status, "init device centre")
                    deviceCentre.c = null
                    deviceCentre.g = null
                    deviceCentre.b = managerCallback

                    val reportCentre = a8.d_2.a()
                    val reportContext = w7.c_2.h
                    synchronized(reportCentre) {
                        reportCentre.c = ConcurrentSkipListMap()
                        reportCentre.b = ConcurrentSkipListMap()
                        reportCentre.d = null
                        reportCentre.a = reportContext
                        reportCentre.f = HandlerThread("ReportCentreThread")
                        reportCentre.f.start()
                        reportCentre.g = Handler(reportCentre.f.looper)
                        // The report config is created once and kept across init runs.
                        if (reportCentre.e == null) {
                            val reportConfig = b8.f_2(false)
                            reportCentre.e = reportConfig
                            reportConfig.e = "Test"
                            reportConfig.d = null
                            reportConfig.f = "0.0.O"
                        }
                    }
                    a8.d_2.a().b(com.calrovia.ble.a.c.a.a_2.Start_SDK, null, null, null, true)
                    e8.b_2.p().t(w7.c_2.h)

                    // An optional permission file on external storage may enable SDK logging.
                    try {
                        val file = File(
                            Environment.getExternalStorageDirectory().path + File.separator + "AndroidPermission.ser"
                        )
                        if (file.isFile && file.exists()) {
                            try {
                                val stream = FileInputStream(file)
                                val objectStream = object : ObjectInputStream(stream) {
                                    // Only SdkPermission may be deserialized. Any other class
                                    // descriptor in the stream, including a field type, throws
                                    // InvalidClassException, and the IOException catch handles it.
                                    override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                                        if (desc.name != SdkPermission::class.java.name) {
                                            throw InvalidClassException(desc.name, "Unexpected class in permission file")
                                        }
                                        return super.resolveClass(desc)
                                    }
                                }
                                permission = objectStream.readObject()
                                objectStream.close()
                                stream.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: ClassNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                        if (permission != null && permission is SdkPermission) {
                            if (permission.isEnablePrintln) {
                                a8.d_2.a().d(false)
                                a8.d_2.a().d(true)
                                a8.c_2.c = "CalroviaBluetooth"
                            }
                        } else {
                            Log.e("LS-BLE", "permission file.$permission")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // This is set even if reading the permission file failed, because those errors
                    // are caught above.
                    manager.a = true
                } else {
                    // With no application context, a failure is reported and the flag stays false,
                    // so a new activity instance tries again.
                    a8.a_2.o(
                        a8.a_2.m(1, "faield to init LSBluetoothManager,unsupported:" + Build.VERSION.SDK_INT)
                    )
                    manager.a = false
                }
            }
        }
        manager
    }

    private val preferences: SharedPreferences by lazy {
        // This is a private file shared by all Elecom device types. Each entry is keyed by the
        // device's displayName.
        getSharedPreferences("elecom", Context.MODE_PRIVATE)
    }

    @Suppress("SameParameterValue")
    private fun showConfirmDialog(
        title: String,
        message: String,
        positiveAction: () -> Unit,
        negativeAction: (() -> Unit)? = null
    ) = if (!isDestroyed) {
        val dialogBuilder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
        dialogBuilder.setPositiveButton(R.string.ok) { _, _ -> positiveAction() }
        negativeAction?.let {
            dialogBuilder.setNegativeButton(R.string.cancel) { _, _ -> it() }
        }
        fd.a_2(dialogBuilder, null).apply {
            // Only the buttons can close the dialog, so a shown dialog always ends in one of the
            // callbacks.
            isCancelable = false
            showNow(supportFragmentManager, null)
        }
    } else {
        null
    }

    private fun showConfirmForgetDevice(resultAction: (Boolean) -> Unit) {
        showConfirmDialog(
            title = "確認",
            message = "ペアリングを解除します\nよろしいですか\n※もう一度ペアリングを行う必要があります",
            positiveAction = { resultAction(true) },
            negativeAction = { resultAction(false) },
        )
    }

    override fun onForgetBleDeviceButtonTapped() {
        // Receiving stops while the user decides. On cancel, it restarts.
        receivingJob?.cancel()
        updateBleStatus(BleStatus.READY_TO_RECEIVE)

        showConfirmForgetDevice { result ->
            if (result) {
                preferences.edit().run {
                    remove(deviceType.displayName)
                    // commit writes synchronously, so the removal is stored before finish. The
                    // next launch then goes to pairing.
                    commit()
                }
                finish()
            } else {
                startReceiving()
            }
        }
    }

    override fun onPairButtonTapped() {
        withBlePermissions {
            // The status changes only after permissions are granted.
            updateBleStatus(BleStatus.PAIRING)
            binding.deviceConnectedText.visibility = View.GONE
            pairingJob = launch {
                scanAndStartPairing()
            }
        }
    }

    override fun onDestroy() {
        // The manager is stopped only while it is receiving. Other states are left as they are.
        if (bleManager.t() == ManagerStatus.DATA_RECEIVE) {
            bleManager.w()
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }
}
