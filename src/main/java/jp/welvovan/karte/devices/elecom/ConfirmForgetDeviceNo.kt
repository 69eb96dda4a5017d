/*
 * Wraps a completion callback as a no-argument action that reports false when invoked.
 */
package jp.welvovan.karte.devices.elecom

class ConfirmForgetDeviceNo(private val completedAction: (Boolean) -> Unit) : () -> Unit {
    //region override
    override fun invoke() {
        completedAction(false)
    }
    //endregion
}
