/*
 * Closes the dialog on any click and ignores the view, so it works on whichever button it is set
 * on.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.dialog

import android.view.View

/** The delete confirmation's cancel button: closes it without deleting. */
class SleepDeleteConfirmClickListener(private val dialog: SleepDeleteConfirmDialog) : View.OnClickListener {
    override fun onClick(view: View?) = dialog.dismiss()
}
