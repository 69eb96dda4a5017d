/*
 * Pairs with a blood pressure monitor over BLE through a bound BleService_, parses the readings it
 * sends and hands them to HomeActivity. The service is bound in onCreate. Once connected,
 * BleDataListener receives the service's callbacks and posts each as a Message to MessageHandler,
 * which runs on the main looper and updates the screen, results and history. connectDevice is a
 * small state machine keyed on ConnectionState.progress, and TimeoutHandler re-runs it while
 * Bluetooth is off. A found device is passed back to the service to connect, and a text marker
 * from the device ends the screen by opening HomeActivity with the collected history.
 */
package jp.welvovan.karte.presentation.ui.devices.omron

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.Date
import java.util.Objects
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import jp.welvovan.karte.R
import jp.welvovan.karte.devices.common.BaseDeviceActivity
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import util.DateFormatter
import util.Logger
import omronBLE.BleService_
import omronBLE.IBleListener

/**
 * 血圧計をペアリングするActivity
 */

class BlueToothActivity : BaseDeviceActivity() {
    /**
     * Last device reported by a scan; case 4 of MessageHandler stores it and forwards it to the
     * service to connect.
     */
    var device: BluetoothDevice? = null

    /**
     * Optional service UUID filter for scans; when null, connectDevice passes null as the scan
     * filter.
     */
    var serviceUuids: Array<UUID>? = null         //uuid

    /**
     * Coarse link state: NONE at start, 0 after onConnectionStateUpdated, 3 when a scan starts and
     * 4 once message 1 is handled; dispatchKeyEvent only intercepts Back at 4 or more.
     */
    var connectionStatus = NONE

    /**
     * Bound BLE service, null until onServiceConnected and again after onServiceDisconnected, so
     * the !! uses elsewhere assume binding has finished.
     */
    var service: BleService_? = null

    /**
     * Latest parsed values as strings keyed by field name; each new reading overwrites the same
     * keys, and this map is not put into the Intent for HomeActivity.
     */
    var results : HashMap<String, String>? = HashMap()
    /**
     * One map per accepted blood pressure reading, deduplicated by timestamp and passed to
     * HomeActivity as the "map" extra when reception ends.
     */
    var history : ArrayList<HashMap<String, String>>? = ArrayList()

    /**
     * These views are assigned in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var statusText: TextView
    lateinit var animationView : ImageView
    /**
     * Frame animation taken from the ripple view's background; started while scanning or
     * receiving, stopped on disconnect.
     */
    lateinit var pulseAnimation: AnimationDrawable
    lateinit var actionButton: ImageButton

    /**
     * 終了時のDialog
     */
    var exitDialog : AlertDialog? = null

    /**
     * [Listener] AlertDialogでOKが押された場合の処理を定めるclick listener
     */
    private inner class ExitConfirmListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            // Closes the screen without launching HomeActivity, so collected history is not handed
            // on, unlike the message 12 path.
            finish()
        }
    }

    /**
     * [Listener] AlertDialogでキャンセルをタップされた場合の処理を定めるclick listener
     */
    private inner class CancelListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * [Listener] デバイスの接続コールバックをうける EventListener
     */
    private inner class BleDataListener : IBleListener.Stub() {
        /**
         * The payload is first checked against a UTF-8 text marker; only when it does not match is
         * it posted as a blood pressure reading.
         */
        override fun setbyteData_Pulsemeter(data: ByteArray) { // Receive blood pressure data

            try {
                val str = String(data, Charset.forName("UTF-8"))
                // The marker ends reception: message 12 opens HomeActivity, and the early return
                // keeps the marker from also being parsed as a reading.
                if ("TERMINATE_RECIEVE" == str) {
                    Logger.d()
                    val msg = Message()
                    msg.what = 12
                    messageHandler.sendMessage(msg)
                    return
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            Logger.d()
            val msg = Message()
            msg.what = 8
            msg.obj = data
            messageHandler.sendMessage(msg)
        }

        override fun setbyteData_Weing(data: ByteArray) { // Receive body composition data
            Logger.d()
            val msg = Message()
            msg.what = 9
            msg.obj = data
            messageHandler.sendMessage(msg)
        }

        override fun setbyteData_Battery(data: ByteArray) {
            Logger.d()
            val msg = Message()
            msg.what = 6
            msg.obj = data
            messageHandler.sendMessage(msg)
        }

        /**
         * The device travels in msg.obj; case 4 of MessageHandler decides whether to connect to
         * it.
         */
        override fun onScanCompleted(device: BluetoothDevice?) {
            val msg = Message()
            msg.what = 4
            msg.obj = device
            messageHandler.sendMessage(msg)
        }

        override fun setbyteData_WeightScale(data: ByteArray) {
            Logger.d()
            val msg = Message()
            msg.what = 11
            msg.obj = data
            messageHandler.sendMessage(msg)
        }

        override fun getBoundState(boundSate: Int) {
            Logger.d()
            val msg = Message()
            msg.what = 109
            msg.obj = boundSate
            messageHandler.sendMessage(msg)
        }

        override fun setbyteData(data: ByteArray) {
            Logger.d()
            val msg = Message()
            msg.what = 3
            msg.obj = data
            messageHandler.sendMessage(msg)
        }

        /**
         * connectionStatus is reset here, on the calling thread, before the main-looper handler
         * processes message 2.
         */
        override fun onConnectionStateUpdated() {
            Logger.d()
            connectionStatus = 0
            val msg = Message()
            msg.what = 2
            messageHandler.sendMessage(msg)
        }

        override fun onScanStarted() {
            Logger.d()

            // Status 3 marks scanning; the handler raises it to 4 when it processes message 1.
            connectionStatus = 3

            val msg = Message()
            msg.what = 1

            messageHandler.sendMessage(msg)
        }

        override fun setbyteData_CurrentTime(data: ByteArray) {
            Logger.d()
            val msg = Message()
            msg.what = 7
            msg.obj = data

            messageHandler.sendMessage(msg)
        }

    }

    /**
     * Runs connectDevice(true) on the main thread when the retry Timer fires, because
     * TimerTask.run executes on the Timer's own background thread.
     */
    private inner class TimeoutHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            connectDevice(true)
        }
    }

    /**
     * Main-looper dispatcher for the messages the listener posts: readings 8, 9 and 7 are parsed
     * first, then state and navigation codes are handled in the second when.
     */
    private inner class MessageHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {

            Logger.d()

            // All three reading types show the done status and start with a fresh two-byte scratch
            // buffer and an empty map; only case 8 fills the map.
            if (msg.what == 8 || msg.what == 9 || msg.what == 7) {
                val message = getString(R.string.devices_done_connecting)
                statusText.text = message
                Logger.d()
                val bytes = ByteArray(2)
                val map = HashMap<String, String>()

                when (msg.what) {
                    // 血圧測定値
                    8 -> {
                        pulseAnimation.start()
                        connectionState!!.progress = 100

                        val data = msg.obj as ByteArray
                        var bOffset = 0

                        // The first byte is a flag set: bit 1 adds a timestamp, bit 2 a pulse
                        // rate, bit 3 a user ID and bit 4 a measurement status. For example, 0x06
                        // means timestamp and pulse only.
                        val b = data[bOffset++]
                        val hasTime = (b.toInt() and 0x02) > 0
                        val hasPulse = (b.toInt() and 0x04) > 0
                        val hasUserID = (b.toInt() and 0x08) > 0
                        val hasMeasureStatus = (b.toInt() and 0x10) > 0

                        // Three 16-bit little-endian values follow the flags in fixed order:
                        // systolic, diastolic, mean. Bytes 0x78 0x00 at offsets 1 and 2 give
                        // systolic 120.
                        System.arraycopy(data, bOffset, bytes, 0, 2)
                        bOffset += 2

                        var b_tmp = ByteBuffer.wrap(bytes)
                        b_tmp.order(ByteOrder.LITTLE_ENDIAN)

                        val systolicVal = b_tmp.short
                        System.arraycopy(data, bOffset, bytes, 0, 2)
                        bOffset += 2

                        b_tmp = ByteBuffer.wrap(bytes)
                        b_tmp.order(ByteOrder.LITTLE_ENDIAN)

                        val diastolicValue = b_tmp.short
                        System.arraycopy(data, bOffset, bytes, 0, 2)
                        bOffset += 2

                        b_tmp = ByteBuffer.wrap(bytes)
                        b_tmp.order(ByteOrder.LITTLE_ENDIAN)

                        val meanApValue = b_tmp.short

                        val strSu = systolicVal.toString()
                        val strSl = diastolicValue.toString()
                        results!!["systolicVal"] = systolicVal.toFloat().toString()
                        results!!["diastolicValue"] = diastolicValue.toFloat().toString()
                        results!!["meanApValue"] = meanApValue.toFloat().toString()
                        map["systolicVal"] = strSu
                        map["diastolicVal"] = strSl
                        if (strSu != "" && strSl != "") {
                            println("systolicVal:"+systolicVal.toFloat().toString()+"/diastolicVal:"+diastolicValue.toFloat().toString())
                        }

                        val strTime: String
                        // With flags 0x06 the timestamp occupies offsets 7 to 13: a little-endian
                        // year, then one byte each for month, day, hour, minute and second.
                        if (hasTime) {
                            System.arraycopy(data, bOffset, bytes, 0, 2)
                            bOffset += 2

                            b_tmp = ByteBuffer.wrap(bytes)
                            b_tmp.order(ByteOrder.LITTLE_ENDIAN)

                            val year = b_tmp.short

                            val month = data[bOffset++]
                            val day = data[bOffset++]
                            val hour = data[bOffset++]
                            val min = data[bOffset++]
                            val sec = data[bOffset++]
                            // A month of zero is treated as no valid timestamp, so the current
                            // time is used, the same as when the flag is absent.
                            if (month > 0) {
                                // Builds a zero-padded yyyy/MM/dd HH:mm:ss string; the map's time
                                // field keeps only HH:mm.
                                strTime =
                                        String.format("%1\$04d", year) + "/" + String.format("%1\$02d", month) + "/" + String.format("%1\$02d", day) + " " + String.format("%1\$02d", hour) + ":" + String.format("%1\$02d", min) + ":" + String.format("%1\$02d", sec)
                                println("time:"+strTime)
                                map["time"] = String.format("%1\$02d", hour) + ":" + String.format("%1\$02d", min)
                            } else {
                                // 測定日時が無効な場合は現在時刻を使う
                                val date = Date()
                                strTime = DateFormatter.formatDateTime(date)
                                map["time"] = DateFormatter.formatTime(date)
                            }
                        } else {
                            val date = Date()
                            strTime = DateFormatter.formatDateTime(date)
                            map["time"] = DateFormatter.formatTime(date)
                        }

                        // The timestamp is set in the map on every path of this case, which is
                        // what lets the map enter history below.
                        results!!["timestampStr"] = strTime
                        map["timestamp"] = strTime

                        // Placeholder kept when the flag is absent; in the 0x06 example the pulse
                        // is read from offsets 14 and 15.
                        var tmpStr = "----"
                        if (hasPulse) {
                            System.arraycopy(data, bOffset, bytes, 0, 2)
                            bOffset += 2

                            b_tmp = ByteBuffer.wrap(bytes)
                            b_tmp.order(ByteOrder.LITTLE_ENDIAN)

                            tmpStr = b_tmp.short.toString()
                        }
                        results!!["pulseRateStr"] = tmpStr
                        map["pulse"] = tmpStr

                        tmpStr = "----"
                        // The user ID is one byte, read after the optional pulse so the offset
                        // stays in step with the flags.
                        if (hasUserID) {
                            tmpStr = data[bOffset++].toString()
                        }

                        results!!["userIDStr"] = tmpStr

                        // The status word is read last, so the offset is not advanced afterwards;
                        // bit 0 sets BodyMovement, and bit 2 sets IrregularPulse and the map's ihb
                        // field.
                        if (hasMeasureStatus) {
                            System.arraycopy(data, bOffset, bytes, 0, 2)

                            b_tmp = ByteBuffer.wrap(bytes)
                            b_tmp.order(ByteOrder.LITTLE_ENDIAN)

                            val statusFlag = b_tmp.short

                            String.format("%1\$04x", statusFlag)

                            results!!["BodyMovement"] = if ((statusFlag.toInt() and 1) == 0) "No" else "Yes"

                            val irregularFlag = (statusFlag.toInt() and 4) != 0
                            results!!["IrregularPulse"] = if (irregularFlag) "Yes" else "No"
                            map["ihb"] = if (irregularFlag) "1" else "0"
                        }
                        Logger.d()
                        String.format("%1\$02x", b)
                    }

                    // 体組成
                    9 -> {
                        // Body composition only reads its first two bytes; the map stays empty, so
                        // nothing is added to history.
                        pulseAnimation.start()
                        connectionState!!.progress = 100

                        System.arraycopy(msg.obj as ByteArray, 0, bytes, 0, 2)

                        val b_tmp = ByteBuffer.wrap(bytes)
                        b_tmp.order(ByteOrder.LITTLE_ENDIAN)

                        String.format("%1\$04x", b_tmp.short)
                    }

                    // 現在時刻
                    7 -> {
                        pulseAnimation.start()
                        connectionState!!.progress = 100

                        // Fixed layout: little-endian year at indices 0 and 1, then month to
                        // second at 2 to 6; index 9 is also read, so the array must hold at least
                        // ten bytes.
                        val data = msg.obj as ByteArray
                        System.arraycopy(data, 0, bytes, 0, 2)

                        val b_tmp = ByteBuffer.wrap(bytes)
                        b_tmp.order(ByteOrder.LITTLE_ENDIAN)

                        val year = b_tmp.short
                        val month = data[2]
                        val day = data[3]
                        val hour = data[4]
                        val min = data[5]
                        val sec = data[6]
                        val adjustReason = data[9]

                        val strTime = String.format("%1\$04d", year) + "/" + String.format("%1\$02d", month) + "/" + String.format("%1\$02d", day) + " " + String.format("%1\$02d", hour) + ":" + String.format("%1\$02d", min) + ":" + String.format("%1\$02d", sec)
                        // Stored only in results; the map is untouched, so no history entry is
                        // made.
                        results!!["ctsTime"] = strTime
                    }
                }

                // History is guarded by the activity's monitor. A map is added when history is
                // empty or when no stored row has the same timestamp string, so two readings
                // stamped with the same second keep only the first.
                if (map.size != 0) {
                    synchronized(this@BlueToothActivity) {
                        if (!map.isEmpty() && map.containsKey("timestamp")) {
                            if (history == null) {
                                history = ArrayList()
                            }
                            if (history!!.isEmpty()) {
                                history!!.add(map)
                            } else {
                                val s = map["timestamp"]
                                var flag = true
                                // An empty timestamp skips the search and leaves flag true, so
                                // such a map is added.
                                if (s != null && s.isNotEmpty()) {
                                    for (row in history!!) {
                                        if (row.containsKey("timestamp")) {
                                            val eachTime = row.get("timestamp").toString()
                                            if (s == eachTime) {
                                                flag = false
                                                break
                                            }
                                        }
                                    }
                                }

                                // 同じ測定日時のデータは追加しない
                                if (flag) {
                                    history!!.add(map)
                                }
                            }

                        }
                    }
                }
            }

            when (msg.what) {
                // 接続完了
                1 -> {
                    // Message 1 comes from onScanStarted; it raises connectionStatus to 4, which
                    // arms the Back-key exit dialog, and rebinds the action button to
                    // connectDevice(false).
                    Logger.d()

                    pulseAnimation.start()
                    val textToSet = getString(R.string.devices_pairing)
                    statusText.text = textToSet
                    connectionState!!.progress = 100
                    Logger.e("Connect to " + service!!.deviceName + "(" + (service!!.device?.address ?: "") + ")")

                    connectionStatus = 4

                    actionButton.setOnClickListener(ConnectClickListener())
                }

                // 切断
                2 -> {
                    // On disconnect progress drops to 0, and if no reading has been kept yet,
                    // connectDevice(true) scans again, retrying while Bluetooth is off.
                    Logger.d()
                    pulseAnimation.stop()
                    connectionState!!.progress = 0
                    if (history!!.size == 0) {
                        Logger.d()
                        connectDevice(true)
                    }
                }

                // デバイス検出
                4 -> {
                    Logger.d()
                    val foundDevice = msg.obj as BluetoothDevice
                    device = foundDevice
                    val name = foundDevice.name
                    // Devices with no name, or whose name is the literal text null, are ignored
                    // and scanning continues.
                    if (name != null && name != "null") {
                        service!!.stopScan()
                        val bleService = service!!
                        val connectMsg = Message()
                        connectMsg.what = 1
                        connectMsg.obj = device
                        // Connecting is delegated to the service by posting message 1 with the
                        // device to the service's own handler.
                        bleService.serviceHandler.sendMessage(connectMsg)
                    }
                }

                // バッテリー
                6 -> {
                    // Only the first byte is read; the animation and progress are updated, but no
                    // value is stored.
                    pulseAnimation.start()
                    connectionState!!.progress = 100

                    val batteryLevel = (msg.obj as ByteArray)[0]
                }

                10 -> {
                    Logger.d()
                    throw NullPointerException()
                }

                // 受信終了
                12 -> {
                    // Ends reception: history is attached as the "map" extra only if at least one
                    // reading was kept, then this screen finishes.
                    val intent = Intent(this@BlueToothActivity, HomeActivity::class.java)
                    if (history!!.size > 0) {
                        intent.putExtra("map", history!!)
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                }
            }


        }
    }

    /**
     * 終了確認のDialogを表示する
     */
    fun showExitDialog() {
        // The dialog is kept in exitDialog so that onDestroy can dismiss it if it is still
        // showing.
        exitDialog = AlertDialog.Builder(this@BlueToothActivity).apply {
            setMessage(getString(R.string.dialog_continue_to_reach_data))
            setPositiveButton(getString(R.string.ok), ExitConfirmListener())
            setNegativeButton(getString(R.string.cancel), CancelListener())
        }.show()
    }

    /**
     * [Listener] デバイス接続開始用のlistener
     */
    private inner class ConnectClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // false means no retry is scheduled if Bluetooth is off; while progress is 50, a tap
            // stops the scan instead of starting one.
            connectDevice(false)
        }
    }

    /**
     * [Listener] Serviceがconnectedになった場合のコールバックを定義するlistener
     */
    private inner class BleServiceConnection : ServiceConnection {

        override fun onServiceConnected(className: ComponentName?, rawBinder: IBinder?) {

            Logger.d()

            Logger.d()

            // The cast to LocalBinder means the service object is used directly, so it must run in
            // this process.
            val localBinder = rawBinder as BleService_.LocalBinder
            val bleService = localBinder.getService()
            service = bleService
            bleService.listener = bleListener
            // An existing link on this device is reused as is; otherwise progress is forced to 0
            // so that connectDevice starts a scan.
            if (bleService.isConnected && bleService.isConnectedOnThisDevice) {
                Logger.d()
                pulseAnimation.start()
                connectionState!!.progress = 100
            } else {
                Logger.d()

                pulseAnimation.stop()
                connectionState!!.progress = 0
                connectDevice(false)
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            Logger.d()
            // The reference is cleared, then the service is bound again so that a new
            // onServiceConnected reattaches the listener and resumes connecting.
            service = null
            unbindService(serviceConnection)
            bindService(
                Intent(this@BlueToothActivity, BleService_::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
            serviceBound = true
        }
    }

    /**
     * ハンドラ
     */
    private val serviceConnection = BleServiceConnection()
    private val bleListener = BleDataListener()
    private val messageHandler = MessageHandler()
    private val timeoutHandler = TimeoutHandler()
    /**
     * Daemon timer for the 200 ms Bluetooth retry; replaced on each retry and cancelled in
     * onDestroy.
     */
    private var retryTimer: Timer? = null


    var connectionState : ConnectionState? = ConnectionState()

    /**
     * True while a bind is outstanding, so onDestroy only unbinds when a bind was made.
     */
    var serviceBound = false

    /**
     * 接続状態 (0: 未接続, 50: スキャン中, 100: 接続済み)
     */
    inner class ConnectionState {

        /**
         * Starts at 100, so connectDevice does nothing until onServiceConnected or a disconnect
         * sets it to 0.
         */
        var progress = 100
    }


    /**
     * デバイスとの接続実処理
     *
     * @param initScanForConnection true の場合、Bluetoothが無効なら200ms後に再試行する
     */
    fun connectDevice(initScanForConnection: Boolean) {

        // Progress works as a toggle: 0 starts a scan and moves to 50, 50 stops it and returns to
        // 0, and 100 is left alone.
        val state = connectionState!!
        when(state.progress) {
            0 -> {
                val mBluetoothAdapter =
                    (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                // Before scanning, the service's previous gatt, device, connection and timer are
                // cleared and the listener is reattached, so state from an earlier attempt is not
                // carried over.
                if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled) {
                    val bleService = service!!
                    val uuids = serviceUuids
                    bleService.gatt = null
                    bleService.device = null
                    bleService.closeConnection()
                    val timer = bleService.timer
                    if (timer != null) {
                        timer.cancel()
                    }
                    bleService.timer = null
                    bleService.listener = bleListener
                    val scanner = bleService.scanner
                    if (scanner != null) {
                        scanner.stopScan()
                        Objects.toString(bleService.scanner)
                        val callback = bleService.scanCallback
                        if (uuids == null) {
                            bleService.scanner!!.startScan(null, callback)
                        } else {
                            bleService.scanner!!.startScan(uuids, callback)
                        }
                    }
                    // Progress moves to 50 even when the service has no scanner, so the next call
                    // stops rather than starts.
                    connectionState!!.progress = 50
                    Logger.d()
                } else {
                    // BLE実行不可の場合再トライ
                    Logger.d()
                    // A retry is scheduled only when asked for: after 200 ms timeoutHandler calls
                    // connectDevice(true) again, repeating every 200 ms until Bluetooth is enabled
                    // or the activity is destroyed.
                    if(initScanForConnection) {
                        // Cancelling the previous timer keeps at most one retry pending.
                        retryTimer?.cancel()
                        val retry = Timer(true)
                        retryTimer = retry
                        retry.schedule(object : TimerTask() {
                            override fun run() {
                                timeoutHandler.sendEmptyMessage(0)
                            }
                        }, 200)
                    }
                }
            }
            50 -> {
                state.progress = 0
                service!!.stopScan()
                Logger.d()
            }
            100 -> {
                Logger.d()
            }
        }

    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is intercepted only once message 1 has set connectionStatus to 4; before that it
        // behaves normally.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && connectionStatus >= 4) {
            showExitDialog()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    public override fun onDestroy() {
        if(exitDialog != null && exitDialog!!.isShowing()) {
            exitDialog!!.dismiss()
        }

        // Cancelling the timer and clearing queued timeout messages stops a pending retry from
        // calling connectDevice after destroy.
        retryTimer?.cancel()
        retryTimer = null
        timeoutHandler.removeCallbacksAndMessages(null)

        service?.apply {
            stopScan()
        }

        if(serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }

    public override fun onResume() {
        super.onResume()

        // Only runs once bound: reattaches the listener and, if the link had dropped to 0, resumes
        // scanning with retry.
        service?.let {
            it.listener = bleListener
            if(connectionState!!.progress == 0) {
                connectDevice(true)
            }
        }
    }

    public override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devices_bluetooth)
        statusText = findViewById(R.id.status_text)

        animationView = findViewById(R.id.search_ripple) as ImageView
        animationView.setBackgroundResource(R.drawable.ripple_animation_list)
        pulseAnimation = animationView.background as AnimationDrawable
        pulseAnimation.start()

        actionButton = findViewById<View>(R.id.connect) as ImageButton
        actionButton.setOnClickListener(ConnectClickListener())
        // Binding happens inside the block given to runWhenReady, and serviceBound is set at the
        // same point so that onDestroy unbinds it.
        runWhenReady {
            // BLEサービスへバインドする
            bindService(
                Intent(this@BlueToothActivity, BleService_::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
            serviceBound = true
        }
    }

    companion object {

        /**
         * Initial value of connectionStatus.
         */
        const val NONE = 0
    }


}
