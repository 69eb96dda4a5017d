package jp.welvovan.karte.devices.elecom

import jp.welvovan.karte.devices.elecom.ElecomActivity.Companion.startReceiving

/**
 * Retries reception after an error by running the activity's startReceiving again.
 */
internal class ReceivingErrorRetry(private val activity: ElecomActivity) : () -> Unit {

    override fun invoke() = activity.startReceiving()
}
