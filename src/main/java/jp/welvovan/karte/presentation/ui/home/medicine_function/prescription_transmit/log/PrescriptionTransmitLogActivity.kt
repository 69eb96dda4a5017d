/*
 * Shows the images of one transmitted prescription record in a three-column grid and opens a
 * picture viewer when one is tapped. On a first start, onCreate fills the view model from the
 * launching intent; after recreation it reads the saved bundle instead. onSaveInstanceState writes
 * the same two keys back, so the prescription and transmit date survive recreation. The view model
 * owns the sorted image list, and both the adapter and the click observer read it, so a tapped
 * position maps to the image the grid shows.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.log

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import di.AppComponentProvider
import common.IntentExtras
import databinding.ActivityPrescriptionTransmitLogBinding
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.medicine.PrescriptionRecordModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.viewer.PrescriptionPictureViewerActivity

class PrescriptionTransmitLogActivity : BaseActivity() {
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created lazily, so the first access must come after viewModelFactory is assigned in
     * onCreate.
     */
    val viewModel: PrescriptionTransmitLogViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[PrescriptionTransmitLogViewModel::class.java]
    }

    lateinit var binding: ActivityPrescriptionTransmitLogBinding

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned by hand before any viewModel access; moving it below the setPrescription call
        // would build the lazy property with an uninitialized factory.
        viewModelFactory = AppComponentProvider.get(applicationContext).component.viewModelFactory.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_prescription_transmit_log)

        // A null bundle means a fresh launch, so the intent extras are the only source of the
        // record and date.
        if (savedInstanceState == null) {
            viewModel.setPrescription(
                IntentExtras.getSerializableExtra(intent, PRESCRIPTION_MODEL_KEY) as PrescriptionRecordModel
            )
            viewModel.transmitDate = IntentExtras.getStringExtra(intent, TRANSMIT_DATE_KEY)
        } else {
            savedInstanceState.getSerializable(PRESCRIPTION_MODEL_KEY)?.let {
                viewModel.setPrescription(it as PrescriptionRecordModel)
            }
            // If no date was saved, the localized unknown label is used instead.
            viewModel.transmitDate = savedInstanceState.getString(TRANSMIT_DATE_KEY, getString(R.string.unknown))
        }
        binding.viewModel = viewModel
        viewModel.toolbarState.apply {
            navigationIcon.set(R.drawable.ic_close)
            title.set(getString(R.string.prescription_transmit_log_title))
            onNavigationClick = {
                finish()
            }
        }
        val adapter = PrescriptionTransmitLogAdapter(viewModel)
        binding.recyclerView.setAdapter(adapter)
        // Three columns, so images fill rows left to right in sorted order.
        val manager = GridLayoutManager(this, 3)
        binding.recyclerView.setLayoutManager(manager)
        // The emitted value is an index into the view model's sorted image list, not into the
        // record's original order.
        observe(viewModel.imageClickEvents, this) { index ->
            val image = viewModel.prescriptionImages[index]
            // The viewer is opened with the tapped image and its position, under request code 101.
            startActivityForResult(PrescriptionPictureViewerActivity.IntentFactory.createIntent(this, false, image.image,
                0L, "", index, false), 101)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen on every resume, so returning from the viewer counts again.
        viewModel.trackerUseCase.onActivityStarted(this, FirebaseAnalyticsScreenType.PRESCRIPTION_SEND_DETAIL)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(PRESCRIPTION_MODEL_KEY, viewModel.prescriptionDetail)
        outState.putString(TRANSMIT_DATE_KEY, viewModel.transmitDate)
    }
    // endregion

    companion object {
        const val PRESCRIPTION_MODEL_KEY = "PRESCRIPTION_MODEL_KEY"
        const val TRANSMIT_DATE_KEY = "TRANSMIT_DATE_KEY"
    }
}
