/*
 * Shows a confirm/cancel dialog for a duplicate medicine QR code and reports the user's choice to
 * the host activity. The host must implement OnMedicineQrDuplicateConfirmListener. The listener is
 * captured in onAttach, and both buttons pass the dialog itself back to it. Neither button
 * dismisses the dialog, and it cannot be cancelled, so the listener has to dismiss it. Callers
 * open it through show or Opener.show, which do nothing while a fragment with the same tag is
 * already attached.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import databinding.DialogMedicineQrDuplicateConfirmBinding
import util.WindowUtils
import jp.welvovan.karte.R

class MedicineQrDuplicateConfirmDialog : DialogFragment() {

    var listener: OnMedicineQrDuplicateConfirmListener? = null

    // Activityにコールバックを設定する
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching fails with ClassCastException unless the host activity implements the
        // listener, so a host that forgets the interface crashes here instead of silently ignoring
        // taps.
        activity!!.let {
            if (it !is OnMedicineQrDuplicateConfirmListener) {
                throw ClassCastException("this is not ${OnMedicineQrDuplicateConfirmListener::class.java.simpleName}.")
            }
            listener = it
        }
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        val binding: DialogMedicineQrDuplicateConfirmBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_medicine_qr_duplicate_confirm, null, false)
        dialog.setContentView(binding.root)
        dialog.window?.let {
            WindowUtils.configureWindow(0, it)
        }

        binding.confirmButton.setOnClickListener {
            // The dialog stays open after either tap, and the listener decides when to dismiss it.
            listener?.onConfirm(this)
        }

        binding.cancelButton.setOnClickListener {
            listener?.onCancel(this)
        }

        // With isCancelable false, the back key and outside touches cannot close the dialog, so
        // the user has to tap one of the two buttons.
        this.isCancelable = false

        return dialog
    }

    interface OnMedicineQrDuplicateConfirmListener {
        fun onConfirm(dialog: MedicineQrDuplicateConfirmDialog)

        fun onCancel(dialog: MedicineQrDuplicateConfirmDialog)
    }

    companion object {

        private const val DEFAULT_VALUE = 0

        /** Opener.show under the name another screen gives it. */
        fun show(supportFragmentManager: FragmentManager) = Opener.show(supportFragmentManager)
    }

    object Opener {
        fun show(supportFragmentManager: FragmentManager) {

            val dialog = MedicineQrDuplicateConfirmDialog()
            dialog.arguments = Bundle()
            // Looking up the fixed tag first stops a second copy from stacking when show is called
            // twice, for example on repeated scans; the new instance is then simply discarded.
            supportFragmentManager.findFragmentByTag("MedicineQrDuplicateConfirmDialog").also { fragment ->
                if (fragment == null) {
                    dialog.show(supportFragmentManager, "MedicineQrDuplicateConfirmDialog")
                }
            }
        }
    }

}
