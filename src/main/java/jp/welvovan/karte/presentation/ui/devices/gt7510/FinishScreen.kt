/*
 * Closes the GT-7510 screen for both the finish and registration buttons, always reporting success
 * to the caller.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import android.app.Activity

internal class FinishScreen(
    private val activity: Gt7510Activity
) : Function1<Boolean, Unit> {
    /**
     * The argument is ignored; the activity always finishes with RESULT_OK and no data.
     */
    override fun invoke(it: Boolean) {
        with(activity) {
            setResult(Activity.RESULT_OK, null)
            finish()
        }
    }
}
