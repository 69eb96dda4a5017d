/*
 * A function object for any (Boolean) -> Unit slot; the Boolean it receives is ignored.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

internal class CancelReading(private val activity: Gt7510Activity) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Any emitted value closes the screen as a back press would.
        activity.onBackPressed()
    }
}
