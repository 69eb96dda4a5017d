/*
 * Shows a bottom sheet with two ways to add a prescription, reading a QR code or entering it by
 * hand, and hands the choice to the host activity. onAttach makes the host the listener and throws
 * ClassCastException if it does not implement the interface. Each option calls its listener method
 * and then dismisses the sheet. Launcher.show opens the sheet under a fixed tag and skips it when
 * a fragment with that tag is already present.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.DialogPrescriptionRegisterBottomSheetBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setOnClickAction

class PrescriptionRegisterBottomSheetDialog : BottomSheetDialogFragment() {
    // Container Activityがimplementすべきinterface
    interface OnPrescriptionRegisterBottomSheetListener {
        fun onQrReadClick(dialog: PrescriptionRegisterBottomSheetDialog)
        fun onManualInputClick(dialog: PrescriptionRegisterBottomSheetDialog)
    }

    lateinit var listener: OnPrescriptionRegisterBottomSheetListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity!!
        if (activity is OnPrescriptionRegisterBottomSheetListener) {
            listener = activity
        } else {
            throw ClassCastException("this is not " + OnPrescriptionRegisterBottomSheetListener::class.java.simpleName + ".")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself;
        // the container is passed only to resolve the root's layout params.
        val binding = DataBindingUtil.inflate(inflater, R.layout.dialog_prescription_register_bottom_sheet, container, false, null) as DialogPrescriptionRegisterBottomSheetBinding

        binding.qrRead.setOnClickAction {
            listener.onQrReadClick(this)
            dismiss()
        }
        binding.manualInput.setOnClickAction {
            listener.onManualInputClick(this)
            dismiss()
        }
        return binding.root
    }

    object Launcher {
        @JvmStatic
        fun show(supportFragmentManager: FragmentManager) {
            val dialog = PrescriptionRegisterBottomSheetDialog()
            dialog.arguments = Bundle()
            // The tag lookup keeps repeated taps from stacking a second sheet over one that is
            // already shown.
            if (supportFragmentManager.findFragmentByTag("PrescriptionRegisterBottomSheetDialog") == null) {
                dialog.show(supportFragmentManager, "PrescriptionRegisterBottomSheetDialog")
            }
        }
    }

    companion object {
        const val DEFAULT_ARG = 0
    }
}
