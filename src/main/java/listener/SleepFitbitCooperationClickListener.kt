/*
 * Handles a button of the cooperation hint dialog: every tap closes it, and only action 1 first
 * tells the dialog's listener.
 */
package listener

import android.view.View
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.dialog.SleepFitbitCooperationConfirmDialog

/** The Fitbit hint's cancel button: tells the host the hint is turned away (the one [action], 1), then closes it. */
class SleepFitbitCooperationClickListener(
    private val dialog: SleepFitbitCooperationConfirmDialog,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The listener is told before dismiss; any other action closes the dialog without telling
        // the host.
        if (action == 1) dialog.listener.onDismissRequested(dialog)
        dialog.dismiss()
    }
}
