package jp.welvovan.karte.devices.elecom

import jp.welvovan.karte.devices.elecom.ElecomActivity.Companion.startReceiving

/**
 * Retries reception after a timeout by running the activity's startReceiving again.
 */
internal class ReceivingTimeoutRetry(private val activity: ElecomActivity) : () -> Unit {

    override fun invoke() = activity.startReceiving()
}
