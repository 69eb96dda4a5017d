/*
 * Wraps a completion callback as a no-argument action that reports true when invoked.
 */
package jp.welvovan.karte.devices.elecom

class ConfirmForgetDeviceYes(private val completedAction: (Boolean) -> Unit) : () -> Unit {
    //region override
    override fun invoke() {
        completedAction(true)
    }
    //endregion
    
}
