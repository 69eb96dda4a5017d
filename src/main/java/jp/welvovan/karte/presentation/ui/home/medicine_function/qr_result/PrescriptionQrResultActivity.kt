/*
 * Shows prescription data read from a QR code and sends the user on to registration once a taking
 * start date is picked. The prescription model arrives as a serializable intent extra, is kept in
 * the view model, and is saved to and restored from the instance state under the same key. View
 * model events open the date picker or run the back flow. Back never finishes the screen directly:
 * it opens a confirm dialog, and the activity finishes only when that dialog reports completion.
 * When the date is set, every medicine is changed in place before the register screen starts, and
 * that screen's result code 1001 is passed back up.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeEvent
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.MedicineListType
import jp.welvovan.karte.models.medicine.PrescriptionTabScreenModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineAddUpdateFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.dialog.PrescriptionQrResultDatePickerDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.PrescriptionRegisterTopActivity
import di.AppComponentProvider
import databinding.ActivityPrescriptionQrResultBinding

class PrescriptionQrResultActivity : BaseActivity(),
    PrescriptionQrResultDatePickerDialog.OnPrescriptionQrResultDatePickerListener,
    MedicineAddUpdateFinishConfirmDialog.OnFoodAddUpdateFinishConfirmListener {

    companion object {
        private const val REQUEST_CODE = 100
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Data binding for the screen; it is set in onCreate before anything uses it.
     */
    lateinit var binding: ActivityPrescriptionQrResultBinding
    /**
     * The factory is read on first access, so viewModelFactory has to be assigned before this
     * property is first touched.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(PrescriptionQrResultViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fills the factory by hand from the app component; this has to run before the lazy
        // viewModel is touched on the lines below.
        viewModelFactory = AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_prescription_qr_result)

        // A fresh launch needs the extra and throws if it is missing. A restore reads the copy
        // that onSaveInstanceState wrote, which keeps any start dates set earlier.
        if (savedInstanceState == null) {
            if (intent.hasExtra("PRESCRIPTION_MODEL_KEY") && intent.getSerializableExtra("PRESCRIPTION_MODEL_KEY") != null) {
                viewModel.prescriptionModel = intent.getSerializableExtra("PRESCRIPTION_MODEL_KEY") as PrescriptionDispensingModel
            } else {
                throw IllegalArgumentException("PRESCRIPTION_MODEL_KEY must not null")
            }
        } else {
            viewModel.prescriptionModel = savedInstanceState.getSerializable("PRESCRIPTION_MODEL_KEY") as PrescriptionDispensingModel
        }

        binding.screenModel = viewModel
        binding.lifecycleOwner = this
        // Registers the view model as a lifecycle observer of this activity.
        lifecycle.addObserver(viewModel)

        // Set Toolbar
        viewModel.toolbarState.apply {
            this.backgroundColor.set(ContextCompat.getColor(this@PrescriptionQrResultActivity, R.color.white))
            this.navigationIcon.set(R.drawable.ic_arrow_back)
            this.title.set(getString(R.string.dr_took_title_high))
            // The toolbar's navigation icon goes through the same confirm dialog as the system
            // back button.
            this.onNavigationClick = { onBackPressed() }
        }

        with(viewModel) {
            datePickerEvent.observeEvent(this@PrescriptionQrResultActivity) {
                supportFragmentManager.apply {
                    PrescriptionQrResultDatePickerDialog().apply {
                        val args = Bundle()
                        arguments = args
                    }.also {
                        // The tag lookup skips showing a second picker if a picker is already
                        // open, for example after repeated events.
                        if (supportFragmentManager.findFragmentByTag("PrescriptionQrResultDatePickerDialog") == null) {
                            it.show(supportFragmentManager, "PrescriptionQrResultDatePickerDialog")
                        }
                    }
                }
            }
            backEvent.observeEvent(this@PrescriptionQrResultActivity) { onBackPressed() }
        }

        PrescriptionQrResultAdapter(viewModel).also {
            binding.recyclerView.adapter = it
        }
    }

    /**
     * Saves the model after super, so a recreated activity gets back the same, possibly changed,
     * prescription.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("PRESCRIPTION_MODEL_KEY", viewModel.prescriptionModel)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so returning from the register screen records the screen again.
        viewModel.trackerUseCase.onActivityStarted(this, FirebaseAnalyticsScreenType.QR_READ_RESULT_SCREEN)
    }

    /**
     * Does not call super; it opens the confirm dialog instead, and onAddUpdateFinished does the
     * finish.
     */
    override fun onBackPressed() {
        with(MedicineAddUpdateFinishConfirmDialog.Launcher) {
            showDialog(supportFragmentManager, getString(R.string.dialog_medicine_add_update_finish_confirm_message))
        }
    }

    override fun onDateSet(from: PrescriptionQrResultDatePickerDialog, year: Int, month: Int, dayOfMonth: Int) {
        val prescriptionModel = viewModel.prescriptionModel
        // Zero-pads month and day to two digits, so month 3 and day 7 become 03 and 07 after the
        // year and a dash. The month value is used exactly as the picker gives it.
        val takingStartDate = "$year-${String.format("%02d", month)}-${String.format("%02d", dayOfMonth)}"
        // Changes the shared model in place, so the same start date is set on every medicine and
        // is also what onSaveInstanceState writes.
        prescriptionModel.medicines.forEach {
            it.takingMedicineStartDate = takingStartDate
        }
        prescriptionModel.qrFlag = 1
        // Wraps the model with NOT_EMPTY_LIST and its dispensing date as the payload the register
        // screen reads under PRESCRIPTION_MODEL_KEY.
        val screenModel = PrescriptionTabScreenModel(MedicineListType.NOT_EMPTY_LIST, prescriptionModel.dispensingDate, prescriptionModel)
        Intent(this@PrescriptionQrResultActivity, PrescriptionRegisterTopActivity::class.java).apply {
            putExtra("PRESCRIPTION_MODEL_KEY", screenModel)
            startActivityForResult(this, REQUEST_CODE)
        }
    }

    override fun onAddUpdateFinished(from: MedicineAddUpdateFinishConfirmDialog) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to this screen's request with result code 1001. It passes that code up to
        // its own caller and closes. Other results leave this screen open.
        if (requestCode == REQUEST_CODE && resultCode == 1001) {
            setResult(1001)
            finish()
        }
    }
}
