package jp.welvovan.karte.devices.elecom

/**
 * Retry action after a receive timeout. Calling it restarts receiving on the same activity.
 */
internal class ReceivingTimeoutRetry(private val activity: ElecomActivity) : () -> Unit {

    override fun invoke() = activity.startReceiving()
}
