/*
 * Adapts the three-flag callback to a button click.
 */
package util

import android.content.DialogInterface

/** Positive button of an alert: calls back with (positive = true, negative = false, canceled = false). */
class DialogPositiveListener(private val callback: (Boolean, Boolean, Boolean) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // which is ignored, so this listener reports positive whichever button it is attached to.
        callback(true, false, false)
    }
}
