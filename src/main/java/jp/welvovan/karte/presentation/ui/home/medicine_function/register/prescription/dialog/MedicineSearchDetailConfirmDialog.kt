/*
 * Shows the details of one medicine search result and lets the user confirm it or cancel. The
 * result arrives as a serializable argument under MEDICINE_SEARCH_SELECT_KEY and is bound into the
 * layout. Confirm hands the dialog and that model to the host activity's
 * OnMedicineSearchDetailConfirmListener, captured in onAttach. Cancel dismisses the dialog itself.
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
import databinding.DialogMedicineSearchDetailConfirmBinding
import util.WindowUtils
import jp.welvovan.karte.R
import jp.welvovan.karte.models.search.MedicineSearchResultModel

class MedicineSearchDetailConfirmDialog : DialogFragment() {

    var listener: OnMedicineSearchDetailConfirmListener? = null

    /**
     * This is read lazily on first use in onCreateDialog. With no arguments it throws
     * NullPointerException, without the key it throws IllegalArgumentException, and a value of
     * another type throws ClassCastException.
     */
    private val medicine by lazy {
        val arguments = arguments!!
        require(arguments.containsKey("MEDICINE_SEARCH_SELECT_KEY")) { "MEDICINE_SEARCH_SELECT_KEY" + " must not null" }
        arguments.getSerializable("MEDICINE_SEARCH_SELECT_KEY") as MedicineSearchResultModel
    }

    // Activityにコールバックを設定する
    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity!!.let {
            if (it !is OnMedicineSearchDetailConfirmListener) {
                // A host activity that does not implement the listener makes attach fail with
                // ClassCastException.
                throw ClassCastException("this is not ${OnMedicineSearchDetailConfirmListener::class.java.simpleName}.")
            }
            listener = it
        }
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        val binding: DialogMedicineSearchDetailConfirmBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_medicine_search_detail_confirm, null, false)
        binding.medicine = medicine
        dialog.setContentView(binding.root)
        dialog.window?.let {
            WindowUtils.configureWindow(0, it)
        }

        binding.cancelButton.setOnClickListener {
            this.dismiss()
            // Clearing the binding's medicine after dismiss empties the bound views, but the lazy
            // medicine field keeps its value.
            binding.medicine = null
        }

        binding.confirmButton.setOnClickListener {
            // Confirm does not dismiss; the listener receives the dialog so it can close it.
            listener?.onMedicineSelected(this, medicine)
        }

        // The dialog cannot be cancelled, so only the two buttons close it.
        this.isCancelable = false

        return dialog
    }

    interface OnMedicineSearchDetailConfirmListener {
        fun onMedicineSelected(dialog: MedicineSearchDetailConfirmDialog, medicine: MedicineSearchResultModel)
    }

    companion object {

        private const val DEFAULT_VALUE = 0
    }
}
