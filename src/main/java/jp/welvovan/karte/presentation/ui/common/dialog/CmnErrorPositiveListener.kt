/*
 * Passes the wrapped CmnErrorDialog and its tag to onConfirm, so a host showing several such
 * dialogs can tell which one was confirmed.
 */
package jp.welvovan.karte.presentation.ui.common.dialog

import android.content.DialogInterface

/** The positive button of [CmnErrorDialog]: confirms to the dialog's host, with the dialog's tag. */
class CmnErrorPositiveListener(private val dialog: CmnErrorDialog) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        dialog.listener.onConfirm(dialog, dialog.tag)
    }
}
