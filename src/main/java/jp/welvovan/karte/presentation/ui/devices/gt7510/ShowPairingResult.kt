/*
 * Called by the bond receiver right after finishPairing: true once the meter is bonded, false when
 * bonding falls back to none. It rewrites the state title, message and description for that
 * outcome. The finish button it reveals leads to FinishScreen, which closes with RESULT_OK either
 * way.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setVisible

internal class ShowPairingResult(
    private val activity: Gt7510Activity
) : Function1<Boolean, Unit> {
    override fun invoke(step: Boolean) {
        with(activity) {
            // On success the completed icon stays visible; on failure the icon is hidden. Either
            // way the finish button appears and the flashing stops.
            if (step) {
                binding.stateTitle.text = getString(R.string.devices_gt7510_successful_title)
                binding.stateMessage.text = getString(R.string.devices_gt7510_successful_message)
                binding.stateDescription.text =
                    getString(R.string.devices_gt7510_successful_description)
                binding.stateIcon.setImageResource(R.drawable.ic_pairing_complete)
                setVisible(binding.finishBtn, true)
                binding.stateIcon.clearAnimation()
            } else {
                binding.stateTitle.text = getString(R.string.devices_gt7510_failed_title)
                binding.stateMessage.text = getString(R.string.devices_gt7510_failed_message)
                binding.stateDescription.text =
                    getString(R.string.devices_gt7510_failed_description)
                // Hiding the view keeps the last icon from staying on screen under the failure
                // text.
                setVisible(binding.stateIcon, false)
                setVisible(binding.finishBtn, true)
                binding.stateIcon.clearAnimation()
            }
        }
    }
}
