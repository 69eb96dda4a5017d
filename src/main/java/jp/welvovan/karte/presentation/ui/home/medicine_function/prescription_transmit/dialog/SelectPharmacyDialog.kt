/*
 * Shows a pharmacy list backed by the activity-scoped PrescriptionTransmitViewModel, and the list
 * adapter receives that same ViewModel. The send-other button posts Unit to showDatePickerLiveData
 * and closes the dialog. The dialog also closes when pharmacySelectedLiveData emits a new value
 * after opening. Because the ViewModel is scoped to the activity, the activity and other fragments
 * in it can observe these LiveData objects.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import databinding.DialogPrescriptionSelectPharmacyBinding
import jp.welvovan.karte.extensions.observeWith
import jp.welvovan.karte.extensions.setOnClickAction
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitViewModel
import util.WindowUtils

class SelectPharmacyDialog : DialogFragment() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Scoped to requireActivity(), so it resolves only after the dialog is attached and returns
     * the activity's shared instance.
     */
    private val viewModel: PrescriptionTransmitViewModel by lazy { androidx.lifecycle.ViewModelProvider(requireActivity(), di.AppComponentProvider.from(activity).viewModelFactoryProvider.get())[PrescriptionTransmitViewModel::class.java] }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity()).apply {
            window?.let {
                WindowUtils.configureWindow(0, it)
            }
            // Full width and content height, set after the window configuration above.
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        val binding = DialogPrescriptionSelectPharmacyBinding.inflate(requireActivity().layoutInflater)
        dialog.setContentView(binding.root)
        binding.apply {
            // Hands the ViewModel to the layout's binding variable for its expressions.
            viewModel = this@SelectPharmacyDialog.viewModel
            recyclerView.adapter = PharmacyAdapter(this@SelectPharmacyDialog.viewModel)

            sendOtherBtn.setOnClickAction {
                // Assigning value is a main-thread setValue, and any observer receives Unit.
                this@SelectPharmacyDialog.viewModel.showDatePickerLiveData.value = Unit
                dialog.dismiss()
            }

            // Uses this dialog as lifecycle owner. A selection emitted after opening closes the dialog.
            var skipRetained = this@SelectPharmacyDialog.viewModel.pharmacySelectedLiveData.value != null
            this@SelectPharmacyDialog.viewModel.pharmacySelectedLiveData.observeWith(this@SelectPharmacyDialog) {
                if (skipRetained) {
                    skipRetained = false
                    return@observeWith
                }
                dialog.dismiss()
            }
        }

        return dialog
    }

}
