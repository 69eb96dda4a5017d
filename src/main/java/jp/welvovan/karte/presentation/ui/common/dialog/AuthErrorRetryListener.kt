/*
 * Ignores the clicked interface and button index, and passes the AuthErrorDialog it was built with
 * to that dialog's listener.
 */
package jp.welvovan.karte.presentation.ui.common.dialog

import android.content.DialogInterface

/** The positive button of [AuthErrorDialog]: tells the dialog's host about the auth error. */
class AuthErrorRetryListener(private val dialog: AuthErrorDialog) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        dialog.listener.onAuthError(dialog)
    }
}
