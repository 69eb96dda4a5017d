/*
 * Dialog action that restarts data reception through the activity's startReceiving extension from
 * its companion.
 */
package jp.welvovan.karte.devices.elecom

import jp.welvovan.karte.devices.elecom.ElecomActivity.Companion.startReceiving

class ShowReceivingDateErrorAction(private val activity: ElecomActivity) : () -> Unit {
    //region override
    override operator fun invoke() {
        activity.startReceiving()
    }
    //endregion

}
