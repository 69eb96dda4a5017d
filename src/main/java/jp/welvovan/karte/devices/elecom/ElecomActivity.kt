/*
 * Runs the screen for an Elecom blood-pressure device. On creation it reads the device type from
 * the intent and restores any saved pairing from private preferences. If a pairing is found it
 * starts receiving once ready; otherwise it queues a pairing request. The status observer shows
 * the linked user number while pairing or receiving. finishWithBloodPressures turns SDK readings
 * into the result intent and closes the activity. Forgetting the device cancels receiving and asks
 * for confirmation before deleting the saved pairing.
 */
package jp.welvovan.karte.devices.elecom

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.calrovia.ble.BleManager
import com.calrovia.ble.bean.BloodPressureData
import com.calrovia.ble.bean.DeviceUserInfo
import com.calrovia.ble.bean.LsDeviceInfo
import com.calrovia.ble.bean.constant.ManagerStatus
import java.text.SimpleDateFormat
import java.util.Locale
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.devices.common.BaseBluetoothPairReceiveActivity
import jp.welvovan.karte.devices.common.BaseBluetoothPairReceiveActivity.BleStatus
import jp.welvovan.karte.presentation.ui.devices.BloodPressure
import jp.welvovan.karte.presentation.ui.devices.MeasurementData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ElecomActivity : BaseBluetoothPairReceiveActivity() {

    /**
     * Set only when saved pairing info exists; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Volatile
    internal lateinit var deviceInfo: LsDeviceInfo
    @Volatile
    internal var saveDeviceInfo: SaveDeviceInfo? = null
    @Volatile
    internal var deviceUser: DeviceUserInfo? = null
    @Volatile
    private lateinit var deviceType: ElecomDevice
    private var pairingJob: Job? = null
    internal var receivingJob: Job? = null

    internal companion object {

        /**
         * Each reading's date must use the "yyyy-MM-dd HH:mm:ss" pattern, or parse throws
         * ParseException before any result is set. Each BloodPressure gets this screen's deviceId
         * and the ordinal of the reading's status, or null when there is none.
         */
        fun ElecomActivity.finishWithBloodPressures(bloodPressureDataList: List<BloodPressureData>) {
            val intent = this.intent
            val bloodPressureList =
                MeasurementData.BloodPressureList(
                    bloodPressureDataList.map {
                        val datetime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(it.date)
                        BloodPressure(
                            datetime,
                            it.diastolic.toInt(),
                            it.systolic.toInt(),
                            it.pulseRate.toInt(),
                            deviceType.deviceId,
                            it.status?.ordinal,
                        )
                    }
                )
            // The incoming intent is reused as the result, so the caller gets its own extras back
            // plus "data".
            intent.putExtra("data", bloodPressureList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        /**
         * Marks the status RECEIVING first, then stores the job so the forget flow can cancel it.
         */
        fun ElecomActivity.startReceiving() =
            updateBleStatus(BleStatus.RECEIVING).also {
                receivingJob = launch { receiveAndFinish() }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A missing EXTRA_DEVICE_TYPE makes `!!` throw, so the activity fails at start.
        deviceType = intent.getParcelableExtra<ElecomDevice>("EXTRA_DEVICE_TYPE")!!
        super.onCreate(savedInstanceState)

        binding.forgetDevice.setOnClickListener { onForgetBleDeviceButtonTapped() }
        bleStatus.observe(this) {
            binding.deviceConnectedText.run {
                if (it == BleStatus.RECEIVING || it == BleStatus.PAIRING) {
                    visibility = View.VISIBLE
                    // userNumber is read through a safe call, so the text reads "null" when no
                    // user is known.
                    text = "ユーザー番号No.${deviceUser?.userNumber}と連携中"
                } else {
                    visibility = View.GONE
                }
            }
        }

        // The saved pairing is keyed by the device type's displayName, so each device type keeps
        // at most one pairing. When the key is absent or parsing yields null, nothing is restored
        // and the pairing path runs.
        saveDeviceInfo =
            preferences.getString(deviceType.displayName, null)?.let {
                KarteApplication.getInstance().moshi
                    .adapter(SaveDeviceInfo::class.java)
                    .fromJson(it)
            }?.also { saveDeviceInfo ->
                deviceInfo = LsDeviceInfo().apply {
                    deviceId = saveDeviceInfo.deviceId
                    broadcastID = saveDeviceInfo.broadcastId
                    macAddress = saveDeviceInfo.macAddress
                    deviceType = saveDeviceInfo.deviceType
                    protocolType = saveDeviceInfo.protocolType
                    password = saveDeviceInfo.password
                }
                deviceUser = DeviceUserInfo(saveDeviceInfo.deviceUserNo, saveDeviceInfo.deviceUserName)
                // Binds the saved user to the device's MAC address so the manager links incoming
                // data to that user.
                bleManager.bindDeviceUser(
                    saveDeviceInfo.deviceUserNo,
                    deviceInfo.macAddress,
                    saveDeviceInfo.deviceUserName
                )
            }

        if (saveDeviceInfo != null) {
            runWhenReady {
                startReceiving()
            }
        } else {
            updateBleStatus(BleStatus.READY_TO_PAIR).also {
                // Posting defers pairing to a later main-loop message, after onCreate has
                // returned.
                Handler(Looper.getMainLooper()).post { onPairButtonTapped() }
            }
        }
    }

    // Initializes the BLE SDK the first time the manager is requested.
    internal val bleManager: BleManager by lazy {
        BleManager.getInstance().apply { init(applicationContext) }
    }

    /**
     * Kept as a Lazy so other code in the module can reach the same instance that backs
     * preferences.
     */
    internal val preferencesLazy = lazy {
        getSharedPreferences("elecom", Context.MODE_PRIVATE)
    }
    private val preferences: SharedPreferences by preferencesLazy

    @Suppress("SameParameterValue")
    internal fun showConfirmDialog(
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
        BuilderDialogFragment(dialogBuilder).apply {
            // Not cancelable, so the dialog closes only through its buttons and always reports a
            // choice.
            isCancelable = false
            // showNow commits at once, so the dialog is attached before this call returns.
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
        // Stops receiving before asking, so no data arrives while the dialog is open.
        receivingJob?.cancel()
        updateBleStatus(BleStatus.READY_TO_RECEIVE)

        showConfirmForgetDevice { result ->
            if (result) {
                preferences.edit().run {
                    remove(deviceType.displayName)
                    // commit writes at once, so the saved pairing is gone before finish runs.
                    commit()
                }
                finish()
            } else {
                // Cancelling the dialog restarts receiving with the kept pairing.
                startReceiving()
            }
        }
    }

    override fun onPairButtonTapped() {
        runWhenReady {
            updateBleStatus(BleStatus.PAIRING)
            binding.deviceConnectedText.visibility = View.GONE
            pairingJob = launch {
                ScanAndStartPairingCoroutine(this@ElecomActivity).scanAndStartPairing()
            }
        }
    }

    override fun onDestroy() {
        // Stops reception only while the manager reports DATA_RECEIVE.
        if (bleManager.getStatus() == ManagerStatus.DATA_RECEIVE) {
            bleManager.stopDataReceive()
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }
}
