/*
 * Starts Bluetooth discovery for a meter and arms a 60-second timeout in the activity's MainScope.
 * The receiver that PrepareForMeter registered bonds the first matching device and calls
 * finishPairing. That sets isPairingCancelled, so the timer exits quietly. Otherwise the timer
 * shows the pairing timeout prompt and calls finishPairing itself. The discovery setup is deferred
 * through runWhenReady, while the button and label changes apply at once.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.content.Context
import androidx.core.content.ContextCompat
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.Logger

/**
 * Runs with the activity as receiver; the Boolean argument is not read.
 */
internal class StartPairing(private val activity: Gt7510Activity) : (Boolean) -> Unit {
    override fun invoke(isLoading: Boolean) {
        with(activity) {
            runWhenReady {
                var underMarshmallow = false
                // The adapter and scanner are fetched only while null, so later calls reuse them.
                if (bluetoothAdapter == null) {
                    // The adapter is null on devices without Bluetooth, and every later use goes
                    // through ?. so nothing starts in that case.
                    bluetoothAdapter = (applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                }
                if (bluetoothLeScanner == null) {
                    bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner
                }
                // Discovery delivers ACTION_FOUND broadcasts, which bluetoothReceiver handles.
                bluetoothAdapter?.startDiscovery()
                // Cleared before the timer starts, so a cancel from an earlier attempt cannot
                // suppress this attempt's timeout.
                isPairingCancelled = false
                // The timer uses the activity's MainScope, so onDestroy's cancel() ends it early.
                launch {
                    // 60000 ms is 60 seconds; if pairing is not cancelled by then, it is treated
                    // as timed out.
                    delay(60000L)
                    if (isPairingCancelled) return@launch
                    // Once the activity is finishing, no dialog is shown and no cleanup runs.
                    if (isFinishing) return@launch
                    // confirmType 2 with only OK has no branch in onConfirm, so the dialog just
                    // closes; finishPairing then re-enables the pairing button for another
                    // attempt.
                    BleConfirmDialog
                        .Launcher
                        .show(
                            fragmentManager = supportFragmentManager,
                            title = "",
                            text = getString(R.string.timeout_text_pairing),
                            confirmType = 2,
                            positiveButtonText = getString(R.string.common_ok),
                            negativeButtonText = null,
                        )
                    Logger.d("デバイスのスキャン停止")
                    if (underMarshmallow) {
                        bluetoothLeScanner?.stopScan(null as ScanCallback?)
                    } else {
                        bluetoothAdapter?.cancelDiscovery()
                    }
                    // Discovery is stopped before pairing is finished.
                    finishPairing()
                }
            }
            /** UI */
            binding.stateText.setVisible(true)
            binding.stateIcon.setVisible(true)
            binding.howToUseIcon.setVisible(false)
            binding.howToUseBtn.setVisible(false)
            // These changes run right away, outside runWhenReady; the button is disabled and
            // greyed so pairing cannot be started again.
            binding.pairingBtn.isEnabled = false
            binding.pairingBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorDisabledButtonText))
        }
    }
}
