/*
 * Pairs a GT-7510 meter and imports its readings, handing each UI step to small command classes
 * that take the activity and a value. onCreate asks the view model whether a device is linked, and
 * the pairedDeviceExists observer takes one of two paths. If none is linked, it registers a
 * discovery receiver that bonds the meter. If one is linked, it starts BluetoothLeService, which
 * replies through the main-thread Messenger. Readings are converted and saved, and then the
 * saveResult, postFinished and error observers drive the remaining screens. The command classes
 * read and write the activity's public fields, and onDestroy cancels the activity's MainScope
 * coroutines.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import databinding.Gt7510Binding
import di.AppComponentProvider
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.presentation.ui.devices.DevicesViewModel
import jp.welvovan.karte.presentation.ui.devices.DevicesViewModel.DeviceDataType
import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.BluetoothLeService
import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.ByteUtils
import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.GlucoseRecord
import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.MeterInfo
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The GT-7510 screen (Arkray GLUCOCARD Prime, model "7510B", or Sanwa Glutest Aqua): pairs the meter chosen on the
 * peripherals tab ([EXTRA_DEVICE_MODEL]) and, once paired, receives its new readings through BluetoothLeService,
 * stores them in Room, sends them and closes with RESULT_OK.
 */
class Gt7510Activity : AppCompatActivity(), CoroutineScope by MainScope(), BleConfirmDialog.OnConfirmListener {

    companion object {
        /**
         * onCreate, unpair and the bond receiver unwrap this extra with !!, so starting the
         * activity without it throws a NullPointerException.
         */
        const val EXTRA_DEVICE_MODEL = "EXTRA_DEVICE_MODEL"
    }

    lateinit var binding: Gt7510Binding
    lateinit var viewModel: DevicesViewModel
    /**
     * This is the model the caller asked for, and it keys the pairing records and the guide;
     * actualDeviceModel is the product code the meter reports, and it picks the data type, counts
     * and mismatch warning.
     */
    var expectedDeviceModel: String? = null
    var actualDeviceModel: String? = null
    /**
     * PrepareForMeter sets this from the linked device; deviceAddress is the address the service
     * was last started with, and retries through onConfirm reuse it.
     */
    var macAddress: String? = null
    var deviceAddress: String? = null
    /**
     * onReadings computes this, and ShowReadingResult stores it once the upload finishes.
     */
    var lastSeqNo = 0
    var bluetoothAdapter: BluetoothAdapter? = null
    var bluetoothLeScanner: BluetoothLeScanner? = null
    /**
     * finishPairing sets this and StartPairing clears it; the discovery receiver and the 60-second
     * pairing timer both read it.
     */
    var isPairingCancelled = false
    /**
     * This is cleared whenever the connection is unbound, so onDestroy never unbinds twice.
     */
    var isBound = false
    var isConnected = false
    var isDataReceived = false
    var isScreenReady = false
    var isActive = false
    /**
     * This becomes true once an unpaired lookup has registered bluetoothReceiver, and it never
     * goes back to false, so onDestroy unregisters exactly when a registration happened.
     */
    private var receiverRegistered = false
    /**
     * The user id is read from DatabaseHelper on first use and then kept.
     */
    private val accountId by lazy { DatabaseHelper.getInstance(this).userId }

    /** What BluetoothLeService reports: 4 the meter's info, 5 its readings, 6 the link lost. */
    private val incoming = Messenger(Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            // The cast assumes message 4 carries a MeterInfo.
            4 -> actualDeviceModel = (msg.obj as MeterInfo).productCode
            5 -> @Suppress("UNCHECKED_CAST") onReadings(msg.obj as ArrayList<GlucoseRecord>)
            // onReadings sets isDataReceived and clears isBound, so a link loss after a successful
            // transfer shows no error; only a loss before data arrives reports failure.
            6 -> if (!isDataReceived && isBound) ShowReadingResult(this)(false)
        }
        // Returning true marks every message as handled, including unknown codes.
        true
    })

    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            isConnected = true
            // Message 1 carries the target address and sets replyTo to incoming, which is how the
            // service learns where to send messages 4, 5 and 6.
            Messenger(service).send(Message.obtain(null, 1).apply { obj = deviceAddress; replyTo = incoming })
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Android calls this only when the service dies unexpectedly, not on a normal unbind.
            isConnected = false
        }
    }

    /** Pairs the first GT-7510 that discovery finds. */
    val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a device extra is ignored.
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            if (intent.action == BluetoothDevice.ACTION_FOUND) {
                // Only the first device whose name starts with GT-7510 is bonded; cancelling
                // discovery stops further ACTION_FOUND broadcasts, and isPairingCancelled blocks
                // any that were already queued.
                if (!isPairingCancelled && device.name?.startsWith("GT-7510") == true) {
                    bluetoothAdapter?.cancelDiscovery()
                    device.createBond()
                }
            } else if (intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                // A missing bond state defaults to BOND_NONE.
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                if (state == BluetoothDevice.BOND_BONDED) {
                    finishPairing()
                    // The bonded address is saved in Room through the view model and in private
                    // preferences; unpair clears both.
                    viewModel.savePairingDevice(accountId, expectedDeviceModel!!, device.address)
                    getSharedPreferences("arklayGt7510", MODE_PRIVATE).edit().putString("BleMacAddress", device.address).apply()
                    ShowPairingResult(this@Gt7510Activity)(true)
                } else if (state == BluetoothDevice.BOND_NONE &&
                    intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, 0) == BluetoothDevice.BOND_BONDING) {
                    // This branch runs only for a BONDING to NONE transition, which is a failed or
                    // rejected pairing; a device that is already unbonded with no bonding attempt
                    // triggers nothing.
                    finishPairing()
                    ShowPairingResult(this@Gt7510Activity)(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_gt7510)
        viewModel = ViewModelProvider(this, AppComponentProvider.from(this).viewModelFactoryProvider.get())[DevicesViewModel::class.java]
        expectedDeviceModel = intent.getStringExtra(EXTRA_DEVICE_MODEL)
        binding.pairingBtn.setOnClickListener { StartPairing(this)(true) }
        binding.unPairingBtn.setOnClickListener { unpair() }
        binding.howToUseBtn.setOnClickListener { ShowHowToUse(this)(true) }
        // Both buttons close with RESULT_OK.
        binding.finishBtn.setOnClickListener { FinishScreen(this)(true) }
        binding.registrationBtn.setOnClickListener { FinishScreen(this)(true) }
        binding.cancelBtn.setOnClickListener { CancelReading(this)(true) }
        // The observers are attached first; the lookup that follows answers through
        // pairedDeviceExists.
        subscribeUi()
        viewModel.getParingDevice(accountId, expectedDeviceModel!!)
    }

    private fun subscribeUi() {
        viewModel.pairedDeviceExists.observe(this) { paired ->
            PrepareForMeter(this)(paired)
            // For example, a false result registers the receiver and sets the flag, while a later
            // true result keeps it set.
            receiverRegistered = receiverRegistered || !paired
            // This relies on PrepareForMeter having just set macAddress; if it is paired but no
            // address is stored, no service starts.
            macAddress?.takeIf { paired }?.let { startReceiving(it) }
        }
        viewModel.saveResult.observe(this) { saved ->
            if (saved) SendSavedReadings(this)(actualDeviceModel.orEmpty()) else ShowReadingResult(this)(false)
        }
        // The emitted value is ignored, and every post completion shows the success result.
        viewModel.postFinished.observe(this) { ShowReadingResult(this)(true) }
        viewModel.authErrorEvent.observe(this) { ShowAuthError(this)(it) }
        viewModel.networkErrorEvent.observe(this) { ShowNetworkError(this)(it) }
        viewModel.otherErrorEvent.observe(this) { ShowOtherError(this)(it) }
    }

    /** Starts BluetoothLeService on the paired meter; it reports back to [incoming]. */
    private fun startReceiving(address: String) {
        deviceAddress = address
        // Clearing this makes any link loss report failure until readings arrive.
        isDataReceived = false
        val service = Intent(this, BluetoothLeService::class.java)
        ContextCompat.startForegroundService(this, service)
        // Binding with BIND_AUTO_CREATE follows the foreground start, and isBound keeps
        // bindService's result, so a failed bind leaves it false.
        isBound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)
        // The coroutine runs in the activity's MainScope, so onDestroy's cancel() stops it.
        launch { startReceiveDataTimeoutCount() }
    }

    private fun onReadings(records: ArrayList<GlucoseRecord>) {
        isDataReceived = true
        // For example, a stored counter of 12 with records numbered 13 to 15 gives 15, while an
        // empty list keeps 12.
        lastSeqNo = maxOf(ByteUtils.lastSeqNo, records.maxOfOrNull { it.seqNo } ?: 0)
        // Only "7510B" picks the first type; any other or null code, including an unreported one,
        // picks the other.
        val type = if (actualDeviceModel == "7510B") DeviceDataType.ArklayDataType else DeviceDataType.SanwaDataType
        // The first record's serial number is used for the whole batch, and it is empty when there
        // are no records.
        viewModel.getEntities(type, records, System.currentTimeMillis(), accountId, records.firstOrNull()?.serialNo.orEmpty())
        // The service is stopped and unbound before saving, so its later link-loss message is
        // ignored.
        disconnectDevice()
        if (isBound) unbindService(serviceConnection)
        isBound = false
        // The entity list passed must match the type; saveResult then leads to SendSavedReadings
        // or a failure result.
        viewModel.insertUpdateDeviceInfo(type, if (type == DeviceDataType.ArklayDataType) viewModel.arklayEntities else viewModel.sanwaEntities)
    }

    /** Forgets the pairing: in Room, in the preferences and the bond itself. */
    private fun unpair() {
        // Room and preferences are cleared before the bond removal is attempted, so they are
        // cleared even when removal fails.
        viewModel.clearPairingStatus(accountId, expectedDeviceModel!!)
        getSharedPreferences("arklayGt7510", MODE_PRIVATE).edit().remove("BleMacAddress").apply()
        val device = macAddress?.let { BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(it) }
        // This counts as removed when no address is known, the device is already unbonded, or the
        // reflective removeBond returns true; any exception counts as not removed.
        val removed = device == null || device.bondState == BluetoothDevice.BOND_NONE ||
            runCatching { device.javaClass.getMethod("removeBond").invoke(device) as Boolean }.getOrDefault(false)
        when {
            !removed -> ShowUnpairingFailed(this)(false)
            // For example, removeBond returning true while the device still reads BOND_BONDED
            // right after shows the timeout notice instead of success.
            device != null && device.bondState == BluetoothDevice.BOND_BONDED -> ShowUnpairingTimedOut(this)(false)
            else -> ShowUnpaired(this)(true)
        }
    }

    fun runWhenReady(block: () -> Unit) {
        // The block is queued on the root view and runs later on the main thread, not inline.
        binding.root.post(block)
    }

    fun setVisible(view: View, isVisible: Boolean) = view.setVisible(isVisible)

    fun resetStateViews() {
        setVisible(binding.stateLayout, false)
        setVisible(binding.resultArea, false)
        setVisible(binding.finishBtn, false)
        binding.stateIcon.clearAnimation()
    }

    fun finishPairing() {
        // Setting this makes the pairing timer exit without a dialog and makes the receiver ignore
        // later found devices.
        isPairingCancelled = true
        bluetoothAdapter?.cancelDiscovery()
        binding.pairingBtn.isEnabled = true
    }

    fun disconnectDevice() {
        // This stops the service without unbinding; callers unbind separately.
        stopService(Intent(this, BluetoothLeService::class.java))
    }

    fun disconnect() = disconnectDevice()

    override fun onConfirm(dialog: BleConfirmDialog, confirmType: Int) {
        when (confirmType) {
            // Types 0 and 1 come from the network and timeout prompts, and OK retries with the
            // last address; a null address does nothing.
            0, 1 -> deviceAddress?.let { startReceiving(it) }
            // Type 4 is used by all three unpairing notices; type 3 is not raised in the screens
            // shown here.
            3, 4 -> finish()
        }
    }

    override fun onCancel(dialog: BleConfirmDialog, confirmType: Int) {
        // Dialogs of types 2 and 6 have no negative button, and the unpairing notices of type 4
        // have none either.
        if (confirmType == 0 || confirmType == 1) finish()
    }

    override fun onDestroy() {
        // This cancels the pairing timer and the receive timeout coroutines before teardown.
        cancel()
        if (receiverRegistered) unregisterReceiver(bluetoothReceiver)
        if (isBound) unbindService(serviceConnection)
        super.onDestroy()
    }
}
