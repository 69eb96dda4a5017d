/*
 * A click handler that locks the dialog and its content before it calls the confirm listener,
 * which is given the dialog.
 */
package listener

import android.view.View
import androidx.databinding.ViewDataBinding
import jp.welvovan.karte.presentation.ui.common.dialog.device_cooperation.omron_connect.OmcWeightSingleRecordConfirmDialog

/**
 * The confirm button of the OMRON connect weight dialog: from the tap on, the dialog stays open
 * (no back, outside touch or second tap) until its host, told of the confirmation, dismisses it.
 */
class ConfirmCodeSubmitClickListener(
    private val flag: Int,
    private val binding: ViewDataBinding,
    private val dialog: OmcWeightSingleRecordConfirmDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        // All the locks are set before onConfirm, so they already hold while the listener does its
        // work.
        dialog.isCancelable = false
        binding.root.isClickable = false
        binding.root.isFocusable = false
        // Disabling the tapped button itself is what blocks a second tap.
        v.isEnabled = false
        dialog.listener.onConfirm(dialog)
    }
}
