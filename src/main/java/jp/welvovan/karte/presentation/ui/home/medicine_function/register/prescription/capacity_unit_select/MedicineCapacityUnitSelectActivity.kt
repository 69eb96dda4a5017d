/*
 * Shows the capacity unit list in a window that is full width with its height wrapped to the
 * content, and returns the chosen unit to the caller. The starting unit comes from the
 * NOW_CAPACITY_UNIT_KEY extra on first launch and from saved state after recreation. The ViewModel
 * holds the selection and emits LiveData signals that this activity observes to refresh the list,
 * open the custom-unit dialog, show errors or finish. The edit dialog reports back through the
 * listener methods, which either show a range message or store the typed unit and fire
 * finishRequest.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineLengthOverDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.dialog.MedicineCapacityUnitOtherEditDialog
import util.Logger
import di.AppComponentProvider
import databinding.ActivityMedicineCapacityUnitSelectBinding

class MedicineCapacityUnitSelectActivity : BaseActivity(), MedicineCapacityUnitOtherEditDialog.OnMedicineCapacityUnitOtherEditListener {

    companion object {
        /**
         * Index chosen when the incoming unit is empty, which makes the first entry of the unit
         * list the selection.
         */
        internal const val DEFAULT_INDEX = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var binding: ActivityMedicineCapacityUnitSelectBinding
    /**
     * Built lazily, so it must not be read before viewModelFactory is assigned in onCreate.
     */
    val viewModel: MedicineCapacityUnitSelectViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MedicineCapacityUnitSelectViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appComponent = AppComponentProvider.getComponent(applicationContext)
        // Must come before binding.viewModel is set, because that first read creates the ViewModel
        // through this factory.
        viewModelFactory = appComponent.component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine_capacity_unit_select)
        // Full width, height wrapped to the content
        window.setLayout(-1, -2)

        binding.viewModel = viewModel
        binding.listener = this
        lifecycle.addObserver(viewModel)

        // A first launch needs a non-null extra or it throws. After recreation the saved value is
        // used, and a missing value becomes an empty string, which selects the default index.
        if (savedInstanceState == null) {
            val intent = intent
            if (intent.hasExtra("NOW_CAPACITY_UNIT_KEY") && intent.getStringExtra("NOW_CAPACITY_UNIT_KEY") != null) {
                val nowCapacityUnit = intent.getStringExtra("NOW_CAPACITY_UNIT_KEY")!!
                viewModel.selectCapacityUnit(nowCapacityUnit)
            } else {
                throw IllegalArgumentException("NOW_CAPACITY_UNIT_KEY must not null")
            }
        } else {
            val savedNowCapacityUnit = savedInstanceState.getString("NOW_CAPACITY_UNIT_KEY", "")
            viewModel.selectCapacityUnit(savedNowCapacityUnit)
        }

        val adapter = CapacityUnitAdapter(viewModel)
        binding.recyclerView.adapter = adapter

        // A dialog that already carries the tag is not shown again, so repeated requests or a
        // dialog restored after recreation do not stack copies. The dialog starts with the current
        // unit text.
        viewModel.otherEditRequest.observe(this) {
            val nowOtherEditVal = viewModel.selectedCapacityUnit

            val otherEditDialog = MedicineCapacityUnitOtherEditDialog().apply {
                arguments = Bundle().apply {
                    putString("OTHER_EDIT_KEY", nowOtherEditVal)
                }
            }
            val fm = supportFragmentManager
            val tag = "MedicineCapacityUnitOtherEditDialog"
            if (fm.findFragmentByTag(tag) == null) {
                otherEditDialog.show(fm, tag)
            }
        }
        viewModel.errorMessage.observe(this) {
            // Any value that is not a String throws instead of showing the dialog.
            val message = it as? String ?: throw IllegalStateException("Illegal ArgumentError")
            CmnErrorDialog.CmnErrorDialogLauncher.show(
                supportFragmentManager,
                message,
                getString(R.string.cmn_common_confirm),
                getString(R.string.cmn_common_retry))
        }
        viewModel.adapterRefresh.observe(this) {
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
        // Sends selectedCapacityUnit back under CAPACITY_UNIT_SELECT_KEY with result code 1001 and
        // closes the screen.
        viewModel.finishRequest.observe(this) {
            binding.recyclerView.adapter?.notifyDataSetChanged()
            val intent = Intent()
            intent.putExtra("CAPACITY_UNIT_SELECT_KEY", viewModel.selectedCapacityUnit)
            setResult(1001, intent)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onCreate restore the selection after recreation without reading the intent extra.
        outState.putString("NOW_CAPACITY_UNIT_KEY", viewModel.selectedCapacityUnit)
    }

    /**
     * Values of 0 or less and values above 12 each show their own message. Values from 1 to 12
     * show nothing here. For example, 13 shows the length message.
     */
    override fun onCapacityOutOfRange(from: MedicineCapacityUnitOtherEditDialog, capacity: Int) {
        when {
            capacity <= 0 -> {
                MedicineLengthOverDialog.Launcher.showDialog(
                    supportFragmentManager,
                    getString(R.string.dialog_capacity_unit_other_text)
                )
            }
            capacity > 12 -> {
                MedicineLengthOverDialog.Launcher.showDialog(
                    supportFragmentManager,
                    getString(R.string.dialog_medicine_length_message, "単位")
                )
            }
        }
    }

    override fun onCapacityConfirmed(from: MedicineCapacityUnitOtherEditDialog, otherEdit: String) {
        Logger.d("### otherEdit:[$otherEdit] ###")
        // Stores the typed text without changing selectedIndex, then reuses the finishRequest path
        // to return it.
        viewModel.selectedCapacityUnit = otherEdit
        viewModel.finishRequest.setValue(true)
    }
}
