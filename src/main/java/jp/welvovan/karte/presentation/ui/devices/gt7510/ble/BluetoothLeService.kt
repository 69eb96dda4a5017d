/*
 * Runs a foreground service that finds one paired blood-glucose meter over Bluetooth LE, connects
 * to it, authenticates, and reads its stored readings. A bound client sends the meter address
 * through the Messenger, which starts connectDevice; the GATT callbacks then drive a state machine
 * kept in ComDef's meter status. processCharacteristic advances that machine on every read or
 * indication and leaves the next write in outgoingBytes with a pending flag set, which a 500 ms
 * Timer task sends. Results and disconnections go back to the client as Messages with what codes
 * 4, 5 and 6 on the Messenger it supplied.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510.ble

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger

import androidx.annotation.RequiresApi

import jp.welvovan.karte.R


import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.util.Timer
import java.util.TimerTask

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec


import util.Logger



/**
 * BleService
 */
class BluetoothLeService : Service() {

    companion object {
        @JvmField
        val DEFAULT_FLAGS = 0
    }

    /** 機器シリアルNo */
    var serialNo: String? = null

    /* 以下、認証用データ */

    /** 機器ハッシュキー */
    var deviceKeyHash:ByteArray? = null

    /** Challenge */
    var challenge: ByteArray? = null

    /** 認証メッセージ */
    var authMessage: ByteArray? = null

    /** 認証コード */
    var authCode: ByteArray? = null

    /* 以下、認証用フラグ */

    /** Securityキャラクタリスティック有効化フラグ */
    var enableSecurityIndication = false

    /** Commandキャラクタリスティック有効化フラグ */
    var enableCommandIndication = false

    /** 認証コード送信保留中フラグ */
    var sendAuthCodePending = false

    /** レスポンス送信保留中フラグ */
    var writeResponsePending = false

    /** アボート保留中フラグ */
    var abortPending = false

    /* 以下、サービス用 */

    var prefs: SharedPreferences? = null

    /**
     * Set to true when a scan result matches the stored address; nothing in this class reads it.
     */
    var deviceFound:Boolean = false

    /** アドレス名 */
    var deviceAddress: String? = null

    /** 自動接続フラグ */
    var reconnectEnabled = false

    /** BluetoothManager */
    var bluetoothManager: BluetoothManager? = null

    /** BluetoothAdapter */
    var bluetoothAdapter: BluetoothAdapter? = null

    /** BluetoothLeScanner */
    var bluetoothLeScanner: BluetoothLeScanner? = null

    /** BluetoothGatt */
    var bluetoothGatt: BluetoothGatt? = null

    /** キャラクタリスティック */
    var deviceInfoCharacteristic: BluetoothGattCharacteristic? = null

    /** キャラクタリスティック */
    var dataCharacteristic: BluetoothGattCharacteristic? = null

    /** キャラクタリスティック */
    var notifyCharacteristic: BluetoothGattCharacteristic? = null

    /** スキャンフラグ */
    var scanning = false

    /** 血糖値データArray */
    var measurements: ArrayList<GlucoseRecord>? = null

    /** 現在の血糖値データ */
    var currentRecord: GlucoseRecord? = null

    /** 通知マネージャ */
    var notificationManager:NotificationManager? = null

    /** タイマ */
    var pollTimer: Timer? = null

    /** コンテキスト */
    var appContext: Context? = null

    /** 受信バッファ */
    var receiveBuffer: ByteArray? = null

    /** 送信バッファ */
    var outgoingBytes: ByteArray? = null

    /** 受信バッファのデータサイズ */
    var receiveLength = 0

    /** 処理中の血糖値数 */
    var recordCount = 0

    /** メーター情報 */
    val meterInfo = MeterInfo()

    /**
     * Receives the client's messages; its messenger field holds the client's reply Messenger,
     * which every status message sent by this service goes through.
     */
    val handler = IncomingHandler(this@BluetoothLeService)

    /**
     * Wraps the handler so onBind can hand out its binder; clients talk to the service only
     * through this Messenger.
     */
    val serviceMessenger = Messenger(handler)

    /** タイムアウトミリ秒 */
    val connectTimeoutMs: Long = 3000
    /** 再接続間隔ミリ秒 */
    val reconnectDelayMs: Long = 10000

    /**
     * Scan results are accepted only while scanning is true, and the scan stops on the first
     * device whose name has the expected prefix and whose address equals the "BleMacAddress"
     * preference.
     */
    val scanCallback: ScanCallback = object : ScanCallback() {

        // The advertisement's scan record carries a two-byte sequence number at offsets 11 and 12
        // and a status byte at offset 13; these decide whether a connection is worth making.
        @RequiresApi(Build.VERSION_CODES.O)
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)

            // Any exception, including one from a device whose name is null being assigned to the
            // non-null local below, is caught and logged, so that result is skipped.
            try {
                if (null != result && null != result.getDevice()) {
                    val device_name: String = result.getDevice().getName()
                    val device_address: String = result.getDevice().getAddress()
                    Logger.log("device name: $device_name")

                    // A result delivered after the scan has already been stopped is ignored, so
                    // connectDevice cannot start twice from queued results.
                    if (!scanning) {
                        return
                    }

                    // The address must match the "BleMacAddress" preference exactly; when the
                    // preference is missing it defaults to an empty string and no real address
                    // matches.
                    if (device_name.startsWith("GT-7510", false)
                        && prefs?.getString("BleMacAddress", "") == device_address) {
                        try {
                            Logger.d()
                            // Clearing the flag before stopScan makes later queued results return
                            // at the check above even if stopScan throws.
                            scanning = false
                            bluetoothLeScanner?.stopScan(scanCallback)
                        } catch (e: java.lang.Exception) {
                        }

                        deviceFound = true
                        // The !! makes a result without a scan record throw; the outer catch logs
                        // it and no connection is made.
                        val recordByteList = result.getScanRecord()!!.bytes
                        val pnumberByte = byteArrayOf(-1, -1) // シーケンスNo
                        val ResultByte = byteArrayOf(0x00)

                        // Both copies assume the record holds at least 14 bytes; a shorter one
                        // throws and is logged.
                        System.arraycopy(recordByteList, 11, pnumberByte, 0, 2)
                        System.arraycopy(recordByteList, 13, ResultByte, 0, 1)

                        // Little-endian decode: bytes 0x34, 0x12 give 0x34 + 0x12 * 256 = 52 +
                        // 4608 = 4660.
                        var pnumberInt = (pnumberByte[0].toInt() and 0xff) + (pnumberByte[1].toInt() and 0xff) * 256
                        Logger.log("測定シーケンシャル番号：$pnumberInt")

                        // The order of the checks matters: 0xFFFF is rejected first, a status byte
                        // of 0x02 then connects whatever the number, and only after that is the
                        // number compared with ByteUtils.lastSeqNo. With lastSeqNo 4660, an
                        // advertised 4660 connects and 4659 is ignored.
                        if (pnumberByte[0] == 0xff.toByte() && pnumberByte[1] == 0xff.toByte()) {
                            // シーケンシャル番号が不正な場合
                            Logger.d()
                            return
                        } else if (ResultByte[0] == 0x02.toByte()) {
                            // 測定中の場合も接続を開始する
                            connectDevice()
                            return
                        } else if (ByteUtils.lastSeqNo <= pnumberInt) {
                            // 新しい測定結果があれば、接続を開始する
                            connectDevice()
                            return
                        } else {
                            Logger.d()
                            return
                        }
                    }
                }

            } catch (e: java.lang.Exception) {
                Logger.log("onScanResult() err. msg=" + e.message)
            }
        }

        // On failure the callback waits one second on the callback thread, marks scanning again
        // and restarts the scan with this same callback. ScanRetryTask is then posted to run after
        // connectTimeoutMs.
        override fun onScanFailed(errorCode: Int) {
            Logger.log("onScanFailed... errcode=$errorCode")

            /* スキャン失敗 リトライ処理*/
            try {
                // Blocks the thread that delivers scan callbacks for the whole second.
                Thread.sleep(1000)
            } catch (e: java.lang.Exception) {
            }
            DEFAULT_FLAGS
            try {
                Logger.d()
                // Set before startScan so that results arriving right away are not dropped by the
                // scanning check in onScanResult.
                scanning = true
                bluetoothLeScanner!!.startScan(scanCallback)
                // The retry task reuses connectTimeoutMs, so it runs 3000 ms after the restart.
                handler.postDelayed(ScanRetryTask(this@BluetoothLeService), connectTimeoutMs)
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * Starts a fresh GATT connection to deviceAddress. Any existing connection is closed first, so
     * only one BluetoothGatt is live at a time. A missing adapter or an empty or null address
     * stops the whole service instead. On success ConnectTimeoutTask is posted to run after
     * connectTimeoutMs. Exceptions, for example from an address that getRemoteDevice rejects, are
     * logged and leave bluetoothGatt null.
     */
    fun connectDevice() {
        try {
            if (null == bluetoothAdapter) {
                stopSelfSafely()
                return
            }
            // disconnect alone would keep the client registered; close releases it, and the field
            // is then cleared so the later callbacks' null checks see no connection.
            if (bluetoothGatt != null) {
                bluetoothGatt!!.disconnect()
                bluetoothGatt!!.close()
            }
            bluetoothGatt = null
            if (null == deviceAddress) {
                stopSelfSafely()
                return
            }
            if (deviceAddress!!.isEmpty()) {
                stopSelfSafely()
                return
            }
            // A null device returns quietly without stopping the service, unlike the checks above.
            val remoteDevice = bluetoothAdapter!!.getRemoteDevice(deviceAddress)
            if (null == remoteDevice) {
                return
            }
            // autoConnect is true, so the connection is set up whenever the meter comes into range
            // and not only on an immediate attempt; all events arrive in gattCallback.
            bluetoothGatt = remoteDevice.connectGatt(this, true, gattCallback)
            Logger.d()
            // The timeout task is posted after connectGatt returns; it runs 3000 ms later whatever
            // state the connection is in by then.
            handler.postDelayed(ConnectTimeoutTask(this@BluetoothLeService), connectTimeoutMs)

        } catch (e: Exception) {
            Logger.log("ConnectGatt() err. msg=" + e.message)
        }

    }

    /**
     * Tears down the current GATT client and, if reconnectEnabled has been set by a finished
     * session, posts ReconnectTask (with argument 1) to run after reconnectDelayMs, which is 10 s.
     * Teardown errors are logged and do not prevent the reconnect from being scheduled.
     */
    fun disconnectGatt() {
        try {
            if (bluetoothGatt != null) {
                bluetoothGatt!!.disconnect()
                bluetoothGatt!!.close()
            }
            bluetoothGatt = null
        } catch (e: Exception) {
            Logger.log("DisConnectGatt() err. msg=" + e.message)
        }

        // reconnectEnabled is set only when the establishment phase reports zero records to read,
        // so other disconnects do not schedule a reconnect.
        if (reconnectEnabled) {
            val reconnectTask = ReconnectTask(this@BluetoothLeService, 1)
            handler.postDelayed(reconnectTask, reconnectDelayMs)
        }
    }

    /**
     * Fetches the Bluetooth manager, adapter and LE scanner and returns true only when an adapter
     * exists. The manager is cached across calls, but the adapter and scanner are fetched again
     * each time. onStartCommand stops the service when this returns false.
     */
    fun initialize2(): Boolean {
        var ret = false
        try {
            if (bluetoothManager == null) {
                bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            }

            // A device with no Bluetooth hardware yields a null adapter, and the method returns
            // false with the scanner left unset.
            bluetoothAdapter = bluetoothManager!!.adapter
            if (bluetoothAdapter == null) {
                return ret
            }

            // The scanner may be null while Bluetooth is switched off; that is not treated as
            // failure here.
            bluetoothLeScanner = bluetoothAdapter!!.getBluetoothLeScanner()
            ret = true
        } catch (e: Exception) {
            Logger.log("initialize() err. msg=" + e.message)
        }

        return ret
    }

    /**
     * Callbacks for the single GATT connection. They arrive on a binder thread, not on the
     * handler's thread, and share the flags and buffers of the service with the Timer thread.
     */
    val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {

        // On connect, service discovery starts and onServicesDiscovered continues the session. On
        // disconnect, the client is told with message 6 unless the status is already NOT_CONNECT,
        // the poll timer is stopped and the connection is closed. That close can schedule a
        // reconnect.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)

            Logger.log("onConnectionStateChange() status=$status newState=$newState")

            try {
                // The status argument is only logged; the branch depends solely on newState.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Logger.log("onConnectionStateChange() STATE_CONNECTED...")

                    Logger.log("GATT 接続完了...")

                    // discoverServices is called inside the log expression, so it runs whether or
                    // not logging prints anything.
                    Logger.log("onConnectionStateChange() gatt.discoverServices() = " + gatt.discoverServices())

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Skipping the message when the status is NOT_CONNECT means the client hears
                    // of the loss only for a session that was still under way.
                    if (ComDef.meterStatus != ComDef.METER_STATUS.NOT_CONNECT) {
                        val msg = Message.obtain(null, 6, 0, 0)
                        if (null != handler.messenger) {
                            handler.messenger!!.send(msg)
                        }
                    }
                    Logger.log("onConnectionStateChange() STATE_DISCONNECTED...")

                    // Stops the poll task so no queued write is attempted on the connection that
                    // is about to be closed.
                    if (null != pollTimer) {
                        pollTimer!!.cancel()
                        pollTimer = null
                    }

                    Logger.log("GATT 切断...")



                    // Closes the BluetoothGatt reported here, which also clears bluetoothGatt, and
                    // may post the 10 s reconnect.
                    disconnectGatt()
                }
            } catch (e: java.lang.Exception) {
                Logger.log("onConnectionStateChange() err. msg=" + e.message)
            }

        }

        // After discovery, looks up the device-information, security and command characteristics
        // and enables local notification delivery for all three. It then requests the
        // device-information read, which starts authentication in processCharacteristic. Finally
        // it clears every pending flag and starts the poll timer. A missing service makes
        // getService return null, so the chain throws, is logged, and no timer is started.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Logger.log("onServicesDiscovered() status=$status")
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    // The characteristic fields are replaced on each discovery, so they always
                    // belong to the current connection.
                    val SPGService = gatt.getService(ComDef.DEVICE_INFO_SERVICE)
                    deviceInfoCharacteristic = SPGService.getCharacteristic(ComDef.DEVICE_INFO_CHARACTERISTIC)
                    notifyCharacteristic = gatt.getService(ComDef.CUSTOM_SERVICE)
                            .getCharacteristic(ComDef.SECURITY_CHARACTERISTIC)
                    dataCharacteristic = gatt.getService(ComDef.CUSTOM_SERVICE)
                            .getCharacteristic(ComDef.COMMAND_CHARACTERISTIC)

                    // 1.Notification Enable
                    enableNotification(deviceInfoCharacteristic)
                    // setCharacteristicNotification only enables local delivery; the meter starts
                    // indicating only after the client-configuration descriptor is written, which
                    // the poll task does later for the security and command characteristics.
                    enableNotification(notifyCharacteristic)
                    enableNotification(dataCharacteristic)

                    // 2.Read Device Information
                    if (null != bluetoothGatt) {
                        // The result of this read arrives in onCharacteristicRead while the status
                        // set just below is AUTH_DEVICE_IFNO_READ. The status is assigned after
                        // the call, so it must be set before the callback can run.
                        val ret = bluetoothGatt!!.readCharacteristic(deviceInfoCharacteristic)
                        Logger.log("readCharacteristic() ret=$ret")
                    }

                    // Starts the authentication sequence: device info, then security indication,
                    // then challenge, then auth code, then command indication, then the
                    // establishment phase.
                    ComDef.meterStatus = ComDef.METER_STATUS.AUTH_DEVICE_IFNO_READ

                    // 認証用フラグ
                    enableSecurityIndication = false
                    // Stale flags from an earlier connection are cleared so the new timer cannot
                    // send leftover data.
                    enableCommandIndication = false
                    sendAuthCodePending = false
                    writeResponsePending = false
                    abortPending = false

                    // Each tick sends at most one pending operation and returns, checking in a
                    // fixed order: security descriptor, command descriptor, auth code, response.
                    // The first tick comes 1000 ms after discovery and later ones every 500 ms, so
                    // a flag set by processCharacteristic is sent within 500 ms on the Timer
                    // thread.
                    try {
                        // poll
                        pollTimer = Timer()
                        // The Timer's own thread runs this task, separate from the GATT callback
                        // thread that sets the flags.
                        pollTimer!!.schedule(object : TimerTask() {
                            override fun run() {
                                try {
                                    // Each flag is cleared before its write, so a write that
                                    // throws is logged and not retried.
                                    if (enableSecurityIndication) {
                                        enableSecurityIndication = false

                                        // security characteristic の notification有効化処理(0x2902.Indication enable)
                                        Thread.sleep(0)
                                        // Writing ENABLE_INDICATION_VALUE to the
                                        // client-configuration descriptor makes the meter send
                                        // indications; completion arrives in onDescriptorWrite,
                                        // which continues with the challenge request.
                                        notifyCharacteristic!!.getDescriptor(ComDef.CLIENT_CONFIG_DESCRIPTOR)
                                            .let {
                                                it.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                                writeDescriptor(it)
                                            }
                                        return
                                    }
                                    if (enableCommandIndication) {
                                        enableCommandIndication = false

                                        // command characteristic の notification有効化処理(0x2902.Indication enable)
                                        Thread.sleep(0)
                                        dataCharacteristic!!.getDescriptor(ComDef.CLIENT_CONFIG_DESCRIPTOR).let {
                                            it.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                            writeDescriptor(it)
                                        }
                                        return
                                    }
                                    // outgoingBytes holds the 0x52-prefixed auth code built in the
                                    // AUTH_CHARENGE_GET case; it goes out on the security
                                    // characteristic.
                                    if (sendAuthCodePending) {
                                        sendAuthCodePending = false

                                        // Sub1 : 認証コード送信
                                        notifyCharacteristic!!.value = outgoingBytes
                                        writeCharacteristic(notifyCharacteristic!!)
                                        return
                                    }
                                    // All protocol replies after authentication go out on the
                                    // command characteristic with whatever outgoingBytes holds
                                    // when the tick runs.
                                    if (writeResponsePending) {
                                        writeResponsePending = false

                                        // Sub2 : レスポンス送信
                                        dataCharacteristic!!.value = outgoingBytes
                                        writeCharacteristic(dataCharacteristic!!)
                                        return
                                    }
                                    if (abortPending) {
                                        abortPending = false

                                        // Sub3 : アボート
                                        throw NullPointerException()
                                    }
                                } catch (e: Exception) {
                                    Logger.log("Timer.schedule run() err=" + e.message)
                                }
                            }
                        }, 1000, 500)
                    } catch (e: java.lang.Exception) {
                        Logger.log("Timer.schedule run() err=" + e.message)
                    }

                } catch (e: Exception) {
                    Logger.log("onServicesDiscovered() err. msg=" + e.message)
                }
            }
        }

        // Indications from the meter and results of explicit reads both go to
        // processCharacteristic, which decides what they mean from the current status alone.
        override fun onCharacteristicChanged(gatt: BluetoothGatt,
                                             characteristic: BluetoothGattCharacteristic) {
            super.onCharacteristicChanged(gatt, characteristic)
            Logger.log("onCharacteristicChanged()")
            processCharacteristic(characteristic)
        }

        // The status argument is ignored, so a failed read is still parsed as device information.
        override fun onCharacteristicRead(gatt: BluetoothGatt,
                                          characteristic: BluetoothGattCharacteristic,
                                          status: Int) {
            super.onCharacteristicRead(gatt, characteristic, status)
            Logger.log("onCharacteristicRead()")
            processCharacteristic(characteristic)
        }

        // Write completion is only logged; pacing of later writes depends on the poll timer, not
        // on this callback.
        override fun onCharacteristicWrite(gatt: BluetoothGatt,
                                           characteristic: BluetoothGattCharacteristic,
                                           status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            Logger.log("onCharacteristicWrite() status=" + status)
        }

        // Only logged; this class never reads a descriptor.
        override fun onDescriptorRead(gatt: BluetoothGatt,
                                      descriptor: BluetoothGattDescriptor,
                                      status: Int) {
            super.onDescriptorRead(gatt, descriptor, status)
            Logger.log("onDescriptorRead() uuid= " + descriptor.getCharacteristic()
                .getUuid() + " , status=" + status)
        }

        // Continues the handshake once an indication is enabled. With status
        // INDICATION_ENABLE_CUSTOM_SECURITY it requests the challenge; with
        // INDICATION_ENABLE_CUSTOM_COMMAND it opens the establishment phase. This reads
        // ComDef.meterStatus, while processCharacteristic uses ComDef.StatusHolder; the write
        // status is not checked.
        override fun onDescriptorWrite(gatt: BluetoothGatt,
                                       descriptor: BluetoothGattDescriptor,
                                       status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            Logger.log("onDescriptorWrite()... uuid= " + descriptor.getCharacteristic()
                .getUuid() + " , status=" + status)
            try {
                // Any other status, such as a descriptor write that finishes after the state has
                // moved on, does nothing.
                when (ComDef.meterStatus) {

                    /* セキュリティindicationの有効化 */
                    ComDef.METER_STATUS.INDICATION_ENABLE_CUSTOM_SECURITY -> try {
                        /* 部分認証フェーズ */
                        Thread.sleep(0)
                        // The status is set before the write so the reply, arriving as an
                        // indication, is parsed as the challenge.
                        ComDef.meterStatus = ComDef.METER_STATUS.AUTH_CHARENGE_GET
                        // Unlike the replies queued for the poll timer, these one-byte requests
                        // are written straight from the callback thread.
                        val request = byteArrayOf(0x50)
                        notifyCharacteristic!!.value = request
                        writeCharacteristic(notifyCharacteristic)
                    } catch (e: Exception) {
                    }
                    /* コマンドindicationの有効化 */
                    ComDef.METER_STATUS.INDICATION_ENABLE_CUSTOM_COMMAND -> try {
                        /* 設置認証フェーズ */
                        Thread.sleep(0)
                        // From here on, data from the command characteristic is parsed by the
                        // ESTABLISHMENT_PHASE case in processCharacteristic.
                        ComDef.meterStatus = ComDef.METER_STATUS.ESTABLISHMENT_PHASE
                        val request = byteArrayOf(0x16)
                        dataCharacteristic!!.value = request
                        writeCharacteristic(dataCharacteristic)
                    } catch (e: Exception) {
                    }
                    else -> {}
                }
            } catch (e: Exception) {
            }

        }

    }

    /**
     * Parses one chunk of data from the meter by the current status and then either sets the next
     * status and a pending flag with outgoingBytes, or appends the chunk to receiveBuffer for
     * later. Most branches check the chunk's last byte; a branch whose expected byte is absent
     * makes no change, and the chunk is ignored. Any exception, such as a short chunk or an
     * overflow of the 10000-byte buffer, is logged and the status stays as it is.
     */
    fun processCharacteristic(characteristic: BluetoothGattCharacteristic) {
        try {
            // data is the characteristic's current value as delivered by the callback, and the
            // byte checks below assume it is not empty.
            val data = characteristic.value
            ByteUtils.dump("readCharacteristicData() ", data)

            // Reading desired event based on current state
            when (ComDef.StatusHolder.getStatus()) {
                // The device-information value begins with a 7-byte serial number. It is hashed
                // with a fixed five-character prefix and 32 bytes from ByteUtils.salt() to give
                // the 32-byte SHA-256 key used later for the HMAC.
                ComDef.METER_STATUS.AUTH_DEVICE_IFNO_READ -> {
                    //シリアル番号の取得
                    val dst = ByteArray(7)
                    // A value shorter than 7 bytes throws here, and the sequence stops in this
                    // state.
                    System.arraycopy(data, 0, dst, 0, 7)
                    serialNo = String(dst, charset("UTF-8"))
                    Logger.log("serialNo=$serialNo")

                    //メーカー識別コードを加えてシリアル番号をハッシュ化
                    val nonce = ByteUtils.salt()
                    // Example: a 7-character serial gives a 12-byte message, so temp is 12 + 32 =
                    // 44 bytes.
                    val message = ("7510-" + serialNo).toByteArray(charset("UTF-8"))
                    // The copy assumes salt() returns at least 32 bytes.
                    val temp = ByteArray(message.size + 32)
                    System.arraycopy(message, 0, temp, 0, message.size)
                    System.arraycopy(nonce, 0, temp, message.size, 32)
                    try {
                        // On failure deviceKeyHash becomes null, and building the SecretKeySpec in
                        // the challenge step then throws, which ends the handshake.
                        val digest = MessageDigest.getInstance("SHA-256")
                        digest.update(temp)
                        deviceKeyHash = digest.digest()
                    } catch (e: java.lang.Exception) {
                        deviceKeyHash = null
                    }

                    //indication enable要求
                    /* セキュリティキャラクタリスティックの有効化処理 */
                    Thread.sleep(0)
                    // The descriptor write is left to the poll timer; when it completes,
                    // onDescriptorWrite sees this status and requests the challenge.
                    ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.INDICATION_ENABLE_CUSTOM_SECURITY)
                    enableSecurityIndication = true
                }
                // The challenge reply has 16 bytes starting at offset 2. The auth message is the
                // prefixed serial followed by the challenge, signed with HMAC-SHA256 under
                // deviceKeyHash, and the 32-byte result, prefixed by 0x52, is queued for the
                // security characteristic.
                ComDef.METER_STATUS.AUTH_CHARENGE_GET -> {
                    //データを取得
                    challenge = ByteArray(16)
                    // Needs a reply of at least 18 bytes, or the copy throws.
                    System.arraycopy(data, 2, challenge, 0, 16)
                    ByteUtils.dump("challenge=", challenge!!)

                    //認証メッセージの基データを作成
                    authMessage = ByteArray(28)
                    // With a 7-character serial the message is 12 bytes, and 12 + 16 = 28 fills
                    // authMessage exactly; a longer message would overrun it.
                    val message = ("7510-" + serialNo).toByteArray(charset("UTF-8"))
                    for (i in message.indices) {
                        authMessage!![i] = message[i]
                    }
                    for (i in challenge!!.indices) {
                        authMessage!![i + message.size] = challenge!![i]
                    }

                    //Hmac SHA-256 計数
                    authCode = try {
                        // The key is the SHA-256 digest computed in the previous step.
                        val signingKey = SecretKeySpec(deviceKeyHash, "HmacSHA256")
                        val mac = Mac.getInstance("HmacSHA256")
                        mac.init(signingKey)
                        mac.doFinal(authMessage)
                    } catch (e: java.lang.Exception) {
                        null
                    }

                    //リクエストデータを作成
                    outgoingBytes = ByteArray(authCode!!.size + 1)
                    // Gives 1 + 32 = 33 bytes in all.
                    outgoingBytes!![0] = 0x52
                    for (i in authCode!!.indices) {
                        outgoingBytes!![i + 1] = authCode!![i]
                    }

                    //認証コード送信
                    /* 認証コード送信処理 */
                    Thread.sleep(0)
                    // The status set here tells the next security indication to be read as the
                    // result of the auth code.
                    ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.AUTH_SEND_AUTHCODE)
                    sendAuthCodePending = true
                }
                ComDef.METER_STATUS.AUTH_SEND_AUTHCODE -> {
                    // Success needs byte 1 to echo 0x52 and byte 2 to be 0x00; anything else
                    // closes the connection and returns the status to NOT_CONNECT.
                    if (data[1] == 0x52.toByte()) {
                        if (data[2].toInt() == 0x00) {
                            Logger.log("readCharacteristicData() success!!")

                            //コマンドIndicationを有効化
                            /* コマンドキャラクタリスティックの有効化処理 */
                            Thread.sleep(0)
                            ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.INDICATION_ENABLE_CUSTOM_COMMAND)
                            enableCommandIndication = true
                        } else {
                            Logger.log("readCharacteristicData() error")
                            // disconnectGatt runs before the status change, and the disconnect
                            // callback may still see the old status and send message 6.
                            disconnectGatt()
                            ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.NOT_CONNECT)
                        }
                    } else {
                        Logger.log("readCharacteristicData() error")
                        disconnectGatt()
                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.NOT_CONNECT)
                    }
                }
                // Collects the meter-information reply across several indications. A chunk ending
                // in 0x06 completes it. A chunk ending in 0x04 moves to termination and queues
                // 0x05; one ending in 0x05 queues 0x15; any other chunk is buffered.
                ComDef.METER_STATUS.ESTABLISHMENT_PHASE -> {
                    // The buffer is created lazily and then replaced after each complete message,
                    // so each message starts at offset 0.
                    if (receiveBuffer == null) {
                        receiveBuffer = ByteArray(10000)
                        receiveLength = 0
                    }
                    // The final chunk is appended before the buffered bytes are copied out, so
                    // meterInfo receives the whole reply with its trailing 0x06.
                    if (data[data.size - 1] == 0x06.toByte()) {
                        Logger.log("ESTABLISHMENT_PHASE **1")
                        System.arraycopy(data, 0, receiveBuffer, receiveLength, data.size)
                        receiveLength += data.size

                        // Copies exactly receiveLength bytes. For example chunks of 20, 20 and 7
                        // bytes give a 47-byte array.
                        val byteArray = ByteArray(receiveLength)
                        System.arraycopy(receiveBuffer, 0, byteArray, 0, receiveLength)

                        meterInfo.meterInfo = byteArray

                        Logger.log("ProductCode:" + meterInfo.productCode + ", SerialNo:" + meterInfo.serialNo + ", MeasCount:" + meterInfo.measCountVal + ", SeqNo:" + meterInfo.seqNoVal + ", LastGluVal:" + meterInfo.latestGlucoseVal)

                        // A fresh buffer keeps bytes of this message out of the next one.
                        receiveBuffer = ByteArray(10000)
                        receiveLength = 0

                        //読み出すデータがない場合、A1を送信
                        if (meterInfo.getReadDataCountVal(appContext) == 0) {
                            // With nothing to read, 0xA1 is queued in place of continuing, and
                            // reconnectEnabled makes the coming disconnect schedule a new attempt.
                            outgoingBytes = byteArrayOf(0xA1.toByte())
                            ByteUtils.dump("writeCharacteristic() (A1) ", outgoingBytes!!)

                            /* レスポンス(A1)送信 */
                            Thread.sleep(0)
                            writeResponsePending = true

                            // Left true afterwards, so every later disconnect in this service
                            // instance also schedules a reconnect.
                            reconnectEnabled = true
                        }


                        // Message 4 carries the parsed meterInfo to the client and is sent whether
                        // or not there are records to read.
                        val msg = Message.obtain(null, 4, 0, 0)
                        msg.obj = meterInfo
                        if (null != handler.messenger) {
                            handler.messenger!!.send(msg)
                        }
                    } else if (data[data.size - 1] == 0x04.toByte()) {
                        // The 0x05 queued below is answered in TERMINATION_PHASE, where an ending
                        // 0x06 leads to the first remote command.
                        Thread.sleep(0)
                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.TERMINATION_PHASE)
                        //M1.内処判定フェーズ → 終了フェーズ

                        //レスポンス送信処理
                        outgoingBytes = byteArrayOf(0x05)
                        ByteUtils.dump("writeCharacteristic() (ENQ) ", outgoingBytes!!)
                        /* レスポンス(ENQ)送信 */
                        writeResponsePending = true
                    } else if (data[data.size - 1] == 0x05.toByte()) {
                        // The status is not changed, so the next chunk is again parsed in the
                        // establishment phase.
                        outgoingBytes = byteArrayOf(0x15)
                        ByteUtils.dump("writeCharacteristic() (NAK) ", outgoingBytes!!)

                        Thread.sleep(0)
                        writeResponsePending = true
                    } else {
                        // Intermediate chunks are appended with no bound check against the
                        // 10000-byte buffer.
                        System.arraycopy(data, 0, receiveBuffer, receiveLength, data.size)
                        receiveLength += data.size
                    }
                }
                // Each state from here to BD_D waits for a chunk ending in 0x06, then moves on and
                // queues the next two-byte command, each ending in 0x7C. In order: R|, e|, then
                // the data request, R|, D|, R|, T|, B|, D|. Chunks without 0x06 leave the state as
                // it is.
                ComDef.METER_STATUS.TERMINATION_PHASE -> {
                    // A chunk that does not end in 0x06 is dropped without buffering in this state
                    // and the three that follow.
                    if (data[data.size - 1] == 0x06.toByte()) {
                        Thread.sleep(0)
                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RE_R)

                        outgoingBytes = byteArrayOf(0x52, 0x7C) // R|
                        ByteUtils.dump("writeCharacteristic() (R|) ", outgoingBytes!!)

                        writeResponsePending = true
                    }
                }
                // Reached after the meter accepts R|; its 0x06 reply leads to sending e|.
                ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RE_R -> {
                    if (data[data.size - 1] == 0x06.toByte()) {
                        Thread.sleep(0)
                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RE_E)

                        outgoingBytes = byteArrayOf(0x65, 0x7C) // e|
                        ByteUtils.dump("writeCharacteristic() (e|) ", outgoingBytes!!)

                        writeResponsePending = true
                    }
                }
                // Starts a new record list and queues a 9-byte request: the 4-byte seqNo from
                // meterInfo, then the 4-byte read count from getReadDataCount, then 0x7C.
                ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RE_E -> {
                    if (data[data.size - 1] == 0x06.toByte()) {
                        // measurements is replaced here, so records from an earlier session in
                        // this service instance are not carried over.
                        recordCount = 0
                        measurements = ArrayList()
                        measurements!!.clear()
                        Thread.sleep(0)

                        //M1.内処判定フェーズ → 送信フェーズ(メモリ読み出し)
                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RE_DATA)

                        //リクエストデータ作成
                        outgoingBytes = ByteArray(9)
                        // Both sources must supply at least 4 bytes, or the copy throws and no
                        // request is queued.
                        System.arraycopy(meterInfo.seqNo!!, 0, outgoingBytes, 0, 4)
                        for (i in 0..3) {
                            outgoingBytes!![i + 4] = meterInfo.getReadDataCount(appContext)!![i]
                        }
                        outgoingBytes!![8] = 0x7C

                        // 血糖値データ送信
                        writeResponsePending = true
                    }
                }
                // Receives the glucose records. A chunk ending in 0x15 moves to REMOTE_ERROR,
                // queues 0xA1 and sends message 6. A chunk ending in 0x0A, or whose second-to-last
                // byte is 0x0A, completes one record. Other chunks are buffered.
                ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RE_DATA -> {
                    // After REMOTE_ERROR the next chunk from the meter only sets the status to
                    // NOT_CONNECT.
                    if (data[data.size - 1] == 0x15.toByte()) {
                        Logger.log("シーケンス番号不正...")
                        Thread.sleep(0)

                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_ERROR)

                        outgoingBytes = byteArrayOf(0xA1.toByte())
                        ByteUtils.dump("writeCharacteristic() (0xA1) ", outgoingBytes!!)
                        // レスポンス送信
                        writeResponsePending = true

                        val msg = Message.obtain(null, 6, 0, 0)

                        if (null != handler.messenger) {
                            handler.messenger!!.send(msg)
                        }
                    } else if (data[data.size - 1] == 0x0A.toByte() || (data.size >= 2 && data[data.size - 2] == 0x0A.toByte())) {
                        // When 0x0A is second to last, the final byte is not copied, so the record
                        // in the buffer ends at 0x0A.
                        if (data[data.size - 1] == 0x0A.toByte()) System.arraycopy(data, 0, receiveBuffer, receiveLength, data.size) else System.arraycopy(data, 0, receiveBuffer, receiveLength, data.size - 1)
                        receiveLength += data.size
                        // Each record is taken as 24 bytes starting at offset 2 of the buffered
                        // message and parsed with the meter's serial number.
                        currentRecord = GlucoseRecord()
                        val byteArray = ByteArray(24)
                        // A record message shorter than 26 bytes still copies 24 bytes, and the
                        // buffer's unused bytes are zero.
                        System.arraycopy(receiveBuffer, 2, byteArray, 0, 24)
                        currentRecord!!.setMeasData(byteArray, meterInfo.serialNo)
                        measurements!!.add(currentRecord!!)

                        Logger.log("血糖値[" + currentRecord!!.seqNo + "] " + currentRecord!!.formatDate + " " + currentRecord!!.formatTime + "  " + currentRecord!!.glucoseInt + "(mg/dL)")

                        receiveBuffer = ByteArray(10000)
                        receiveLength = 0

                        recordCount++

                        if (data[data.size - 1] == 0x06.toByte()) {
                            // Only a record chunk that also ends in 0x06 ends the transfer; until
                            // then each completed record resets the buffer and the next record
                            // follows.
                            Thread.sleep(0)
                            ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RD_R)

                            outgoingBytes = byteArrayOf(0x52, 0x7C) // R|
                            ByteUtils.dump("writeCharacteristic() (R|) ", outgoingBytes!!)

                            writeResponsePending = true
                        }
                    } else {
                        // Chunks of a record in progress are appended here.
                        System.arraycopy(data, 0, receiveBuffer, receiveLength, data.size)
                        receiveLength += data.size
                    }
                }
                // Reached after R| following the last record; the reply to the D| queued here
                // carries the meter date.
                ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RD_R -> {
                    if (data[data.size - 1] == 0x06.toByte()) {
                        Logger.log("REMOTE_COMMAND_PHASE_RD_R **1")
                        Thread.sleep(0)

                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RD_D)

                        outgoingBytes = byteArrayOf(0x44, 0x7C) // D|
                        ByteUtils.dump("writeCharacteristic() (D|) ", outgoingBytes!!)

                        writeResponsePending = true
                    }
                }
                // The whole 0x06-terminated chunk, including that byte, is stored as the meter
                // date before R| is queued.
                ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RD_D -> {
                    if (data[data.size - 1] == 0x06.toByte()) {
                        // meterInfo keeps a reference to the characteristic value delivered by
                        // this callback.
                        meterInfo.meterDate = data
                        Logger.log("メーター日付：" + String(meterInfo.meterDate!!, charset("UTF-8")))
                        Thread.sleep(0)

                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RT_R)

                        outgoingBytes = byteArrayOf(0x52, 0x7C) // R|
                        ByteUtils.dump("writeCharacteristic() (R|) ", outgoingBytes!!)

                        writeResponsePending = true
                    }
                }
                // The reply to the T| queued here carries the meter time.
                ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RT_R -> {
                    if (data[data.size - 1] == 0x06.toByte()) {
                        Thread.sleep(0)

                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RT_T)

                        outgoingBytes = byteArrayOf(0x54, 0x7C) // T|
                        ByteUtils.dump("writeCharacteristic() (T|) ", outgoingBytes!!)

                        writeResponsePending = true
                    }
                }
                // After the time is stored, meterDiffMinute is logged for information only; then
                // B| is queued.
                ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_RT_T -> {
                    if (data[data.size - 1] == 0x06.toByte()) {
                        // Like the date, the whole chunk, including its final 0x06, is stored.
                        meterInfo.meterTime = data
                        Logger.log("メーター時刻：" + String(meterInfo.meterTime!!, charset("UTF-8")))
                        Logger.log("時刻のずれ(分)：" + meterInfo.meterDiffMinute)
                        Thread.sleep(0)

                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_BD_B)

                        outgoingBytes = byteArrayOf(0x42, 0x7C) // B|
                        ByteUtils.dump("writeCharacteristic() (B|) ", outgoingBytes!!)

                        writeResponsePending = true
                    }
                }
                // The final D| queued here is answered in BD_D, where the collected records are
                // delivered.
                ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_BD_B -> {
                    if (data[data.size - 1] == 0x06.toByte()) {
                        Thread.sleep(0)

                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_BD_D)

                        outgoingBytes = byteArrayOf(0x44, 0x7C) // D|
                        ByteUtils.dump("writeCharacteristic() (D|) ", outgoingBytes!!)

                        writeResponsePending = true
                    }
                }
                // Any chunk in this state ends the session: message 5 carries the measurements
                // list to the client, and the status returns to NOT_CONNECT whichever byte ends
                // the chunk.
                ComDef.METER_STATUS.REMOTE_COMMAND_PHASE_BD_D -> {
                    // Sent before the status change, so the client receives the list even when the
                    // last reply is not 0x06.
                    val msg = Message.obtain(null, 5, 0, 0)
                    msg.obj = measurements
                    if (null != handler.messenger) {
                        handler.messenger!!.send(msg)
                    }
                    // Both branches set the same status.
                    if (data[data.size - 1] == 0x06.toByte()) {
                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.NOT_CONNECT)
                    } else {
                        ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.NOT_CONNECT)
                    }
                }
                // Any chunk after a sequence error resets the status without further writes.
                ComDef.METER_STATUS.REMOTE_ERROR -> ComDef.StatusHolder.setStatus(ComDef.METER_STATUS.NOT_CONNECT)
                else -> {}
            }
        } catch (e: Exception) {
            Logger.log("readCharacteristicData() err. msg=" + e.message)
        }
    }

    /**
     * Turns on only local delivery of changes for the characteristic; it is a no-op without an
     * adapter or an open connection, and the boolean result is only logged.
     */
    fun enableNotification(characteristic: BluetoothGattCharacteristic?) {
        if (null == bluetoothAdapter) return
        if (null == bluetoothGatt) return
        // A null characteristic, which happens when the service lookup finds it missing, is passed
        // on to the platform as it is.
        val ret = bluetoothGatt!!.setCharacteristicNotification(characteristic, true)
        Logger.log("setCharacteristicNotification() ret=$ret")
    }

    /**
     * Closes any GATT connection and then stops the service; stopSelf leads to onDestroy, which
     * repeats the teardown on fields that are already cleared.
     */
    fun stopSelfSafely() {
        try {
            if (bluetoothGatt != null) {
                bluetoothGatt!!.disconnect()
                bluetoothGatt!!.close()
            }
            bluetoothGatt = null

            // Called from several failure paths, so the service stops when it has no adapter or
            // address.
            stopSelf()
        } catch (e: Exception) {
            Logger.log("StopSelfService() err. msg=" + e.message)
        }

    }

    /**
     * Starts an asynchronous write of the characteristic's current value; the result arrives in
     * onCharacteristicWrite. The boolean logged here only says whether the write was started.
     */
    @SuppressLint("MissingPermission")
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic?) {
        if (null == bluetoothAdapter) return
        if (null == bluetoothGatt) return
        val ret = bluetoothGatt!!.writeCharacteristic(characteristic)
        Logger.log("writeCharacteristic() ret=$ret")
    }


    /**
     * Starts an asynchronous descriptor write; completion goes to onDescriptorWrite, which moves
     * the handshake on.
     */
    @SuppressLint("MissingPermission")
    fun writeDescriptor(descriptor: BluetoothGattDescriptor?) {
        if (null == bluetoothAdapter) return
        if (null == bluetoothGatt) return
        val ret = bluetoothGatt!!.writeDescriptor(descriptor)
        Logger.log("writeDescriptor() ret=$ret")
    }

    /**
     * Every binding gets the same Messenger, so messages from all clients go through one
     * IncomingHandler.
     */
    override fun onBind(intent: Intent?): IBinder {
        return serviceMessenger.binder
    }

    /**
     * Caches the application context, opens the private preferences that onScanResult reads for
     * the meter address, and registers a low-importance notification channel. Failures are logged,
     * and prefs may then stay null.
     */
    override fun onCreate() {
        super.onCreate()

        appContext = applicationContext

        try {
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The address must be saved under "BleMacAddress" in this file for scan results to
            // match.
            prefs = appContext?.getSharedPreferences("arklayGt7510", Context.MODE_PRIVATE)

            // ステータスバーに表示されるメッセージの準備
            val app_chID_Bluetooth = "Notification_chID_Bluetooth"
            val app_chName_Bluetooth: String =
                resources.getString(R.string.ServiceStart)
            // Only the channel is created here; the foreground notification in onStartCommand uses
            // a different channel.
            val importanceBle = NotificationManager.IMPORTANCE_LOW
            val mChannelBle = NotificationChannel(app_chID_Bluetooth, app_chName_Bluetooth, importanceBle)
            notificationManager?.createNotificationChannel(mChannelBle)
        } catch (e: Exception) {
            Logger.log("onCreate() err. msg=" + e.message)
        }

    }

    /**
     * Releases the GATT client, stops any running scan and cancels the poll timer. Callbacks
     * posted to the handler, such as the reconnect or timeout tasks, are not removed here.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            if (bluetoothGatt != null) {
                bluetoothGatt!!.disconnect()
                bluetoothGatt!!.close()
            }
            bluetoothGatt = null

            // stopScan is called only while the scanning flag is set, and its errors are ignored.
            if (scanning) {
                try {
                    Logger.d()
                    scanning = false
                    bluetoothLeScanner?.stopScan(scanCallback)
                } catch (e: java.lang.Exception) {
                }
            }
            // Cancelling stops further ticks, so no queued write runs after the service is gone.
            if (pollTimer != null) {
                pollTimer!!.cancel()
            }
            pollTimer = null
        } catch (e: Exception) {
            Logger.log("onDestroy() err. msg=" + e.message)
        }

    }

    /**
     * Promotes the service to the foreground with a minimum-importance notification and then sets
     * up Bluetooth, stopping at once when no adapter is found. The intent is not read; the device
     * address arrives later through the Messenger.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // フォアグラウンドサービスとして起動
            val notificationManager: NotificationManager =
                appContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // ステータスバーに表示されるメッセージの準備
            val app_chID_background = "Notification_chID_background"
            // The channel is created on every start; creating a channel that already exists does
            // not make a second one.
            val app_chName_background: String = resources.getString(R.string.app_name_service)
            val importanceBackground = NotificationManager.IMPORTANCE_MIN
            val mChannelBackground = NotificationChannel(
                app_chID_background,
                app_chName_background,
                importanceBackground
            )
            notificationManager.createNotificationChannel(mChannelBackground)
            // Each start builds a new notification; with id 1 below it replaces any earlier one.
            val notification = Notification.Builder(appContext, app_chID_background)
                .setContentTitle(getString(R.string.app_name_service))
                .setContentText(getString(R.string.app_name_connect))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher_round)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_round))
                .build()

            // Must happen soon after a foreground start, which is why it comes before the
            // Bluetooth setup, which may stop the service.
            startForeground(1, notification)

            // appContext is set in onCreate, which runs before this method, so the !! above holds.
            if (!initialize2()) {
                stopSelfSafely()
            }
        } catch (e: Exception) {
            Logger.log("onStartCommand() err. msg=" + e.message)
        }

        // The default return value of Service decides whether the system restarts the service
        // after it is killed.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Handles client messages on the Looper of the thread that created the service. Message 1
     * stores the client's reply Messenger and, when obj is a String, takes it as the meter address
     * and connects. Any other code goes to the default handling.
     */
    class IncomingHandler(bleService: BluetoothLeService) : Handler() {
        val serviceRef: WeakReference<BluetoothLeService>
        /**
         * Remains null until a client sends message 1, and every status message from the service
         * is skipped while it is null.
         */
        var messenger: Messenger? = null

        /**
         * messenger is replaced on each message 1, so only the most recent sender receives status
         * messages.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The reply Messenger is stored even when obj is not a String, but then no
                // connection is started.
                1 -> {
                    messenger = msg.replyTo
                    // If the service object has already been reclaimed, get() returns null and the
                    // message is ignored.
                    serviceRef.get()?.let {
                        if (msg.obj is String) {
                            it.deviceAddress = msg.obj.toString()
                            it.connectDevice()
                        }
                    }
                }
                else -> super.handleMessage(msg)
            }
        }

        /**
         * The handler holds the service only through a WeakReference, so a queued message does not
         * keep a destroyed service reachable.
         */
        init {
            serviceRef = WeakReference(bleService)
        }


    }
}
