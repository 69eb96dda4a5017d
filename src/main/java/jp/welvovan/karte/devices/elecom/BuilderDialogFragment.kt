package jp.welvovan.karte.devices.elecom

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Shows the dialog an AlertDialog.Builder makes as a fragment. */
internal class BuilderDialogFragment(private val builder: AlertDialog.Builder? = null) : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored without its builder: the recreated activity starts its step again, so this copy goes.
        if (savedInstanceState != null) { showsDialog = false; dismissAllowingStateLoss() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = builder!!.create()
}
