/*
 * Invoked on each authErrorEvent from the view model; it launches one dialog and changes no state
 * on the activity.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog

internal class ShowAuthError(private val activity: Gt7510Activity) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Shows the authentication error dialog; the emitted value is not read.
        AuthErrorDialog
            .AuthErrorDialogLauncher
            .show(activity.supportFragmentManager)
    }
}
