/*
 * Adapts a three-flag callback to a dialog's cancel event.
 */
package util

import android.content.DialogInterface

/** Cancel of an alert (Back or a touch outside): calls back with (positive = false, negative = false, canceled = true). */
class CancelClickListener(private val callback: (Boolean, Boolean, Boolean) -> Unit) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        // Only a cancel triggers this; a button press that closes the dialog is not a cancel.
        callback(false, false, true)
    }
}
