/*
 * Maps a dialog's which code onto two flags; any other code, such as the neutral button, gives
 * false for both.
 */
package jp.welvovan.karte.presentation.ui.login.docomo_login

import android.content.DialogInterface

/**
 * A dialog button listener that passes the pressed button to [callback] as (positive, negative).
 * [buttons] is how many buttons the dialog wires to it (1: only the positive one).
 */
class ButtonClickListener(
    private val callback: (Boolean, Boolean) -> Unit,
    private val buttons: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // At most one flag is true, so the callback tells positive from negative by which one it
        // is.
        callback(which == DialogInterface.BUTTON_POSITIVE, which == DialogInterface.BUTTON_NEGATIVE)
    }
}
