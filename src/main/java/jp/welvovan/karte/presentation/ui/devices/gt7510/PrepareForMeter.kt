/*
 * Applies the answer of the paired-device lookup and runs inside the pairedDeviceExists observer
 * just before the activity reads macAddress. When true, it loads the linked device's address and
 * sequence counter and shows a blinking disconnected state while the service connects. When false,
 * it registers the activity's receiver so that StartPairing's discovery can bond a meter.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.ByteUtils
import android.bluetooth.BluetoothDevice
import android.content.IntentFilter
import android.view.animation.AnimationUtils
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setVisible

internal class PrepareForMeter(private val activity: Gt7510Activity) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        with(activity) {
            // True loads the stored linked device, while false only registers the Bluetooth
            // receiver.
            if (it) {
                // The observer starts the service from macAddress right after this call returns,
                // so this assignment must come first.
                macAddress = viewModel.linkedDevice?.macAddress
                // Without a stored MAC address, nothing further happens.
                macAddress?.let {
                    // The sequence counter resumes from the linked device's last value, or 0 when
                    // none is stored.
                    ByteUtils.lastSeqNo = viewModel.linkedDevice?.lastSeqNo ?: 0
                    // The UI changes are deferred to the root view's queue, so they run after
                    // onCreate and after the service start that follows.
                    runWhenReady {
                        // Views are reset before this state's texts, icon and buttons are applied.
                        resetStateViews()
                        binding.run {
                            titleText.text = getString(R.string.section_title_device_pairing)
                            descriptionText.text = getString(R.string.section_gt7510_device_pairing)
                            stateText.text = getString(R.string.device_state_disconnect)
                            stateIcon.setImageResource(R.drawable.bluetooth_disconnected)
                            stateText.setVisible(true)
                            stateIcon.setVisible(true)
                            pairingBtn.setVisible(false)
                            unPairingBtn.setVisible(true)
                            howToUseIcon.setVisible(false)
                            howToUseBtn.setVisible(false)
                            // The disconnected icon blinks while waiting for the device.
                            stateIcon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.blink_anim))
                        }
                    }
                }
            } else {
                // The receiver listens for found devices, pairing requests and bond state changes.
                IntentFilter().run {
                    addAction(BluetoothDevice.ACTION_FOUND)
                    addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
                    addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    // The activity records this registration in receiverRegistered and unregisters
                    // in onDestroy; pairing-request broadcasts reach the receiver but are not
                    // acted on.
                    registerReceiver(activity.bluetoothReceiver, this)
                }
            }
        }
    }
}
