/*
 * Shows the final outcome of a transfer. True comes from postFinished: it fills in the count and
 * measurement times from the view model's entity list for the actual model and stores the new
 * sequence counter. False comes from a link loss or a failed save: it shows the connection error,
 * restores the shared counter, stops the service and unbinds.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.ByteUtils
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.presentation.ui.devices.gt7510.dialog.BleConfirmDialog

internal class ShowReadingResult(
    private val activity: Gt7510Activity
) : Function1<Boolean, Unit> {
    override fun invoke(step: Boolean) {
        with(activity) {
            if (step) {
                binding.stateTitle.text = getString(R.string.devices_gt7510_complete_title)
                setVisible(binding.stateLayout, false)
                setVisible(binding.resultArea, true)
                setVisible(binding.cancelBtn, false)
                setVisible(binding.registrationBtn, true)

                // The count follows actualDeviceModel, matching the list onReadings filled.
                val newDataCount =
                    when (actualDeviceModel) {
                        "7510B" -> viewModel.arklayEntities.size
                        else -> viewModel.sanwaEntities.size
                    }
                // For example, three entities show "3" and the multiple layout with first and last
                // times.
                binding.resultCount.text = newDataCount.toString()
                binding.resultFirstMeasuredAt.text = viewModel.firstMeasuredAt

                // Two or more readings show a first-to-last time range; otherwise one reading is
                // shown with its timing and value.
                if (newDataCount > 1) {
                    setVisible(binding.resultMutiple, true)
                    binding.multipleFirstMeasuredAt.text = viewModel.firstMeasuredAt
                    binding.multipleLastMeasuredAt.text = viewModel.lastMeasuredAt
                } else {
                    binding.singleTitle.text = getString(R.string.register_bloodSugarData)
                    setVisible(binding.resultSingle, true)
                    binding.singleMeasuredAt.text = viewModel.timingValue
                    // This branch reads index 0, so it relies on the list holding one entry.
                    binding.singleBloodSugar.text =
                        when (actualDeviceModel) {
                            "7510B" -> viewModel.arklayEntities[0].bloodSugar
                            else -> viewModel.sanwaEntities[0].bloodSugar
                        }
                }

                // This stops the flashing that SendSavedReadings started.
                binding.stateIcon.clearAnimation()

                // 最後に取得したデータのシーケンス番号を更新
                deviceAddress?.let {
                    // The sequence number is only saved when a device address is known; without
                    // one the next sync starts from the previously stored point.
                    viewModel.updateLastSeqNo(lastSeqNo, it)
                }
            } else {
                // confirmType 6 has no branch in onConfirm or onCancel, so OK only dismisses the
                // dialog and the screen stays open.
                BleConfirmDialog.Launcher.show(
                    supportFragmentManager,
                    getString(R.string.dialog_title_connectionError),
                    getString(R.string.dialog_description_connectionError),
                    6,
                    getString(R.string.ok),
                    null,
                )

                // 連携済み端末の最終シーケンス番号を設定し、未連携の場合は0にする
                ByteUtils.lastSeqNo = viewModel.linkedDevice?.lastSeqNo ?: 0

                // Disconnect
                disconnectDevice()
                // The service is unbound before the flag is cleared, keeping isBound in step with
                // the actual binding.
                unbindService(serviceConnection)
                // Later, onDestroy sees false and does not unbind again.
                isBound = false
            }

            // Both outcomes unlock the screen.
            isScreenReady = true
            // Both flags are written here and are not read in the code shown.
            isActive = true
        }
    }
}
