/*
 * Clears the shared user-selection dialog reference once that dialog is dismissed, so later
 * failure handling finds no dialog to dismiss.
 */
package jp.welvovan.karte.devices.elecom

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class DialogDismissHandler(
    private val userSelectionDialog: Ref.ObjectRef<UserSelectionDialog?>
) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        userSelectionDialog.element = null
    }
}
