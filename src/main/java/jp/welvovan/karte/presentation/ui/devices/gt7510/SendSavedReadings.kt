/*
 * Runs after the view model saves the received readings. It warns when the meter reports a
 * different model from the one the screen was opened for, then posts the device info with the data
 * type chosen by the actual model. Finally it switches the screen to a flashing waiting state. The
 * postFinished observer then leads to ShowReadingResult, and the error observers lead to the retry
 * prompts.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import android.os.SystemClock
import android.view.animation.AnimationUtils
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.presentation.ui.devices.DevicesViewModel
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog

internal class SendSavedReadings(
    private val activity: Gt7510Activity,
) : Function1<String, Unit> {
    override fun invoke(modelName: String) {
        with(activity) {
            // 端末としてわかっている型と異なる場合のアラートを表示
            if (actualDeviceModel != expectedDeviceModel) {
                // Any model other than "7510B", including an empty or unknown value, gets the
                // second message.
                val dialogMessageRes =
                    if (actualDeviceModel == "7510B") {
                        R.string.dialog_description_cautionMultiDeviceArkray
                    } else {
                        R.string.dialog_description_cautionMultiDeviceSanwa
                    }
                // For example, a screen opened for "7510B" that receives from a meter reporting
                // another code shows the second caution. confirmType 2 has no branch in onConfirm,
                // so OK only dismisses the dialog while posting continues.
                BleConfirmDialog.Launcher.show(
                    supportFragmentManager,
                    "",
                    getString(dialogMessageRes),
                    2,
                    getString(R.string.ok),
                    null,
                )
            }

            // デバイス情報を送信
            if (actualDeviceModel == "7510B") {
                // elapsedRealtime is milliseconds since boot, not wall-clock time.
                viewModel.postBloodSugarsDeviceInfo(
                    DevicesViewModel.DeviceDataType.ArklayDataType,
                    SystemClock.elapsedRealtime(),
                    "GT-7510",
                )
            } else {
                viewModel.postBloodSugarsDeviceInfo(
                    DevicesViewModel.DeviceDataType.SanwaDataType,
                    SystemClock.elapsedRealtime(),
                    "GT-7510",
                )
            }

            // The result area and registration button stay hidden until ShowReadingResult shows
            // them.
            setVisible(binding.stateLayout, isVisible = true)
            setVisible(binding.resultArea, isVisible = false)
            setVisible(binding.registrationBtn, isVisible = false)
            binding.stateMessage.text = getString(R.string.devices_gt7510_timing_description)
            binding.stateDescription.text =
                getString(R.string.devices_gt7510_timing_descriptionDetail)
            binding.stateIcon.setImageResource(R.drawable.ic_pairing)
            // Unpairing is hidden while the upload is in flight.
            setVisible(binding.unPairingBtn, isVisible = false)
            // The flashing keeps running until either result handler clears it.
            AnimationUtils.loadAnimation(this, R.anim.flashing).apply {
                binding.stateIcon.startAnimation(this)
            }
        }
    }
}
