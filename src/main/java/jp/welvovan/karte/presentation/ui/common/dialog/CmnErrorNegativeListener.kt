/*
 * Ignores the clicked interface and button index, and hands the wrapped CmnErrorDialog to
 * onCancel, so the host can tell which dialog closed.
 */
package jp.welvovan.karte.presentation.ui.common.dialog

import android.content.DialogInterface

/** The negative button of [CmnErrorDialog]: tells the dialog's host it was cancelled. */
class CmnErrorNegativeListener(private val dialog: CmnErrorDialog) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        dialog.listener.onCancel(dialog)
    }
}
