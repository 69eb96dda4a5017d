/*
 * Edits one prescription and its medicines before storing it. The model comes from the intent or,
 * after recreation, from the saved state. The prescription getter always reads the view model's
 * current medicine, so the text watchers, the date picker, the bus listener and medicine results
 * all write straight into it. Each medicine is opened on MedicineRegisterActivity together with
 * its index; the result either replaces that row or appends a new one. The register button stores
 * a new prescription or updates an existing one, and completedLiveData ends the screen with
 * RESULT_REGISTERED.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityPrescriptionRegisterTopBinding
import databinding.ViewPrescriptionRegisterMedicineBinding
import di.AppComponentProvider
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.eventbus.MedicineFinishEvent
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.models.medicine.PrescriptionTabScreenModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog.CmnMedicineRegisterErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog.MedicineDispensingDatePickerDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineRegisterActivity
import jp.welvovan.karte.utils.Bus
import util.autoDispose

/**
 * A prescription (PRESCRIPTION_MODEL_KEY: the QR result, a prescription row, or a new one to enter by hand):
 * its dispensing date, hospital and pharmacy and its medicines; registering stores it (a new one) or its
 * medicines, and closes with result 1001. A medicine is added or edited on MedicineRegisterActivity.
 */
class PrescriptionRegisterTopActivity : BaseActivity(),
    MedicineDispensingDatePickerDialog.OnMedicineDatePickerListener,
    CmnErrorDialog.OnCmnErrorListener,
    AuthErrorDialog.OnAuthErrorListener {

    lateinit var binding: ActivityPrescriptionRegisterTopBinding

    /**
     * Created lazily through the app's factory. ViewModelProvider returns the same instance for
     * this activity, so the model survives a configuration change.
     */
    val viewModel: PrescriptionRegisterTopViewModel by lazy {
        ViewModelProvider(this, AppComponentProvider.from(this).viewModelFactoryProvider.get()).get(PrescriptionRegisterTopViewModel::class.java)
    }

    /**
     * This is a getter, not a stored value. It follows whatever prescriptionModel the view model
     * holds at the moment, so the model assigned in onCreate is the one every later access sees.
     */
    private val prescription get() = viewModel.prescriptionModel.medicine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_prescription_register_top)
        // Saved state takes precedence over the intent, so edits made before a recreation are
        // kept. One of the two must hold MODEL_KEY, because the cast does not accept null.
        @Suppress("DEPRECATION")
        viewModel.prescriptionModel = (savedInstanceState ?: intent.extras)?.getSerializable(MODEL_KEY) as PrescriptionTabScreenModel
        binding.toolbar.title = getString(R.string.medicine_prescription_title)
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Each field is filled before its watcher is added, so setting the initial text does not
        // write back into the model.
        binding.dispensingDateText.text = prescription.dispensingDate
        binding.dispensingDateText.setOnClickListener {
            // The picker opens on the current date, passed under SELECT_DATE_KEY; the date chosen
            // comes back through onDateSelected.
            MedicineDispensingDatePickerDialog().apply { arguments = Bundle().apply { putString("SELECT_DATE_KEY", prescription.dispensingDate) } }
                .show(supportFragmentManager, "MedicineDispensingDatePickerDialog")
        }
        binding.hospitalNameEdit.setText(prescription.prescribingInstitutionName)
        // Every edit of the hospital or pharmacy name is written into the prescription
        // immediately, so these fields need no separate save.
        binding.hospitalNameEdit.addTextChangedListener(Watcher { prescription.prescribingInstitutionName = it })
        binding.pharmacyNameEdit.setText(prescription.dispensingInstitutionName)
        binding.pharmacyNameEdit.addTextChangedListener(Watcher { prescription.dispensingInstitutionName = it })
        binding.recyclerView.adapter = MedicineAdapter()
        binding.addMedicineButton.setOnClickListener {
            // an empty prescription counts as all finished for canAddMedicine, so its first medicine is let in here
            if (prescription.medicines.isEmpty() || viewModel.canAddMedicine()) editMedicine(prescription.medicines.size, PrescriptionMedicineModel().apply { setDefaultMedicineTimes() })
        }
        binding.registerButton.setOnClickListener {
            // A new prescription is stored whole; an existing one has only its medicines updated.
            // Success arrives through completedLiveData.
            if (prescription.isNew()) viewModel.registerPrescriptionMedicine() else viewModel.updatePrescriptionMedicine()
        }

        viewModel.loadingEvent.observe(this) { if (it) showLoading(false) else hideLoading() }
        // There are two error streams. errorMessageLiveData carries a message for the medicine
        // register error dialog; errorMessage carries an AlertMessageModel, or any other value,
        // which is shown by its text.
        viewModel.errorMessageLiveData.observe(this) {
            CmnMedicineRegisterErrorDialog().apply { arguments = Bundle().apply { putString("MESSAGE_KEY", it) } }
                .show(supportFragmentManager, "CmnMedicineRegisterErrorDialog")
        }
        viewModel.errorMessage.observe(this) {
            CmnErrorDialog.show(supportFragmentManager, if (it is AlertMessageModel) it.message.orEmpty() else it.toString(),
                getString(R.string.common_button_label_ok), null)
        }
        // A duplicateEvent is handled as an authentication error: the dialog's onAuthError logs
        // out and moves to the login screen.
        viewModel.duplicateEvent.observe(this) { AuthErrorDialog.show(supportFragmentManager) }
        viewModel.completedLiveData.observe(this) {
            setResult(RESULT_REGISTERED)
            finish()
        }
        // A medicine finished on MedicineFinishActivity takes the server's finished copy here, so 登録 keeps it finished.
        Bus.listen(MedicineFinishEvent::class.java).subscribe { event ->
            val finished = event.medicine ?: return@subscribe
            // Only the medicine with the matching id is swapped, since a null event medicine was
            // skipped above. The list is rebuilt rather than edited in place, and the adapter is
            // then told to redraw.
            prescription.medicines = prescription.medicines.map { if (it.id == event.medicineId) finished else it }
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }.autoDispose(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    /**
     * index says where the result goes back: an existing row's position to replace that row, or
     * the list size to append a new one. The prescription's id, date and institution names are
     * sent along, so the medicine screen sees the values as edited here, even if they are not yet
     * saved.
     */
    private fun editMedicine(index: Int, medicine: PrescriptionMedicineModel) {
        startActivityForResult(Intent(this, MedicineRegisterActivity::class.java).apply {
            putExtra("IS_QR_INFO_KEY", prescription.qrFlag)
            putExtra("INDEX_KEY", index)
            putExtra("DISPENSING_ID_KEY", prescription.id)
            putExtra("DISPENSING_DATE_KEY", prescription.dispensingDate)
            putExtra("PRESCRIBING_INSTITUTION_NAME_KEY", prescription.prescribingInstitutionName)
            putExtra("DISPENSING_INSTITUTION_NAME_KEY", prescription.dispensingInstitutionName)
            putExtra("MEDICINE_MODEL_KEY", medicine)
        }, REQUEST_MEDICINE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a saved medicine is applied. Any other request code, a result other than
        // RESULT_REGISTERED, or missing data leaves the list as it is.
        if (requestCode != REQUEST_MEDICINE || resultCode != RESULT_REGISTERED || data == null) return
        // A missing index reads as 0, in which case the result replaces the first medicine.
        val index = data.getIntExtra("MEDICINE_REGISTER_INDEX_KEY", 0)
        @Suppress("DEPRECATION")
        val medicine = data.getSerializableExtra("MEDICINE_REGISTER_INFO_KEY") as PrescriptionMedicineModel
        // For example, with 3 medicines, index 1 replaces the second one and index 3 appends a new
        // one. The list is copied into a mutable one, changed, and assigned back.
        prescription.medicines = prescription.medicines.toMutableList().apply { if (index < size) set(index, medicine) else add(medicine) }
        binding.recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The whole model, including unsaved edits, is saved here, and onCreate reads it back
        // before looking at the intent.
        outState.putSerializable(MODEL_KEY, viewModel.prescriptionModel)
    }

    override fun onDateSelected(dialog: MedicineDispensingDatePickerDialog, year: Int, month: Int, day: Int) {
        // Month and day are padded to two digits, so month 3 and day 5 become -03-05. The values
        // are written as the picker passes them.
        prescription.dispensingDate = "$year-${"%02d".format(month)}-${"%02d".format(day)}"
        binding.dispensingDateText.text = prescription.dispensingDate
    }

    /**
     * Neither error dialog callback does anything; closing the dialog leaves the screen as it is.
     */
    override fun onConfirm(dialog: CmnErrorDialog, text: String?) {}

    override fun onCancel(dialog: CmnErrorDialog) {}

    override fun onAuthError(dialog: AuthErrorDialog) {
        viewModel.logout()
        moveToLogin()
    }

    /** The prescription's medicines: name, dose, and whether finished. */
    private inner class MedicineAdapter : RecyclerView.Adapter<MedicineAdapter.Holder>() {
        inner class Holder(val binding: ViewPrescriptionRegisterMedicineBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * The medicines are read on every call, so calling notifyDataSetChanged after the list is
         * reassigned is enough to refresh the rows.
         */
        override fun getItemCount() = prescription.medicines.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.view_prescription_register_medicine, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val medicine = prescription.medicines[position]
            holder.binding.nameText.text = medicine.name
            holder.binding.doseText.text = medicine.dose + medicine.doseUnitName
            // Passes the position at tap time together with the medicine bound to the row;
            // onActivityResult then puts the edited copy back at that position.
            holder.binding.root.setOnClickListener { editMedicine(holder.bindingAdapterPosition, medicine) }
            // Status 2 is shown as finished; any other status shows no label.
            holder.binding.statusText.text = if (medicine.takingMedicineStatus == 2) getString(R.string.medicine_finished) else ""
        }
    }

    /**
     * Hands each new text of a field to onText, with a null Editable passed as the empty string.
     */
    private class Watcher(private val onText: (String) -> Unit) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = onText(s?.toString().orEmpty())
    }

    companion object {
        /**
         * Key of the PrescriptionTabScreenModel, used both in the intent extras and in the saved
         * state.
         */
        const val MODEL_KEY = "PRESCRIPTION_MODEL_KEY"

        /** The result of a prescription stored (the QR screens pass it on to their callers). */
        const val RESULT_REGISTERED = 1001

        private const val REQUEST_MEDICINE = 1
    }
}
