/*
 * Shows a message dialog with one OK button for each AlertMessageModel that the fragment's
 * errorMessage stream emits. Both OK and cancel go to a callback that does nothing.
 */
package jp.welvovan.karte.presentation.ui.mypage

import android.app.AlertDialog
import jp.welvovan.karte.R
import jp.welvovan.karte.models.dialog.AlertMessageModel
import util.CancelClickListener
import util.DialogPositiveListener

internal class AlertMessageObserver(private val fragment: MyPageFragment): (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (it is AlertMessageModel) {
            val activity = fragment.requireActivity()
            // A null message still shows the dialog, with empty text.
            val message = it.message ?: ""
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, DialogPositiveListener(AlertMessageNoOpCallback))
                .setOnCancelListener(CancelClickListener(AlertMessageNoOpCallback))
                .show()
        } else {
          // Any other value, including null, throws, so the stream may only carry
          // AlertMessageModel.
          throw IllegalStateException("Illegal ArgumentError")
        }
    }
}
