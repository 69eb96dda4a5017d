/*
 * Each flag is a comparison with flagIndex, so 1 gives (false, true, false) and any value outside
 * 0 to 2 gives all three false.
 */
package dialog

import android.content.DialogInterface

/**
 * Negative button of an alert: calls back with the three flags (positive, negative, canceled) all
 * false except the one at [flagIndex].
 */
class NegativeButtonListener(
    private val callback: (Boolean, Boolean, Boolean) -> Unit,
    private val flagIndex: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback(flagIndex == 0, flagIndex == 1, flagIndex == 2)
    }
}
