/*
 * Dialog action that returns the BLE status to READY_TO_PAIR. It is used for both timeouts and
 * pairing errors.
 */
package jp.welvovan.karte.devices.elecom

import jp.welvovan.karte.devices.common.BaseBluetoothPairReceiveActivity

class ShowPairingTimeoutErrorAction(private val activity: ElecomActivity) : () -> Unit {
    //region override
    override operator fun invoke() {
        activity.updateBleStatus(BaseBluetoothPairReceiveActivity.BleStatus.READY_TO_PAIR)
    }
    //endregion
}
