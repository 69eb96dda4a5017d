/*
 * Click handler of the profile-edit completion dialog: it reads the dialog's lazily held state,
 * passes it to the optional listener, then dismisses the dialog.
 */
package jp.welvovan.karte.presentation.ui.profile.dialog

import android.view.View

/** The completion dialog's button: hands the saved profile to the host and closes the dialog. */
internal class ProfileEditCompleteClickListener(private val dialog: ProfileEditCompleteDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.listener?.onProfileEditComplete(dialog, dialog.stateLazy.value)
        dialog.dismiss()
    }
}
