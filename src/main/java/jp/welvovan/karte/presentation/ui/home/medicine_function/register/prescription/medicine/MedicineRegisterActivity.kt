/*
 * Lets the user enter or edit one prescribed medicine and hands the result back to the screen that
 * opened it. onCreate restores the ViewModel's fields, from the launch intent on first start or
 * from the saved bundle after recreation, binds the layout and subscribes to the ViewModel's
 * events. Most events open a picker screen or dialog; their answers come back through
 * onActivityResult (request codes 101 to 106) or the listener overrides at the bottom. Those
 * answers write into viewModel.medicine and call binding.invalidateAll to redraw. When
 * registerCompleteEvent fires, the edited medicine and its index go back to the caller with result
 * 1001, and onSaveInstanceState writes the same keys that onCreate reads back.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.core.view.forEachIndexed
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import di.AppComponentProvider
import common.getInt
import common.getSerializable
import common.getString
import databinding.ActivityMedicineRegisterBinding2
import databinding.ViewMedicineTimingSelectBinding
import dialog.MedicineDuplicateDialog
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medicine.MedicineDaysModel
import jp.welvovan.karte.models.medicine.MedicineTimeModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.models.search.MedicineSearchResultModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineAddUpdateFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineLengthOverDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.MedicineCapacityUnitSelectActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog.MedicineDatePickerDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog.MedicineQrDuplicateConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog.MedicineSearchDetailConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dispensing_amount.MedicineDispensingAmountSelectActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.MedicineFinishActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.search.MedicineSearchActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.TakingMedicineIntervalSelectActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add.MedicineTimingAddActivity
import inputfilter.DecimalDigitsInputFilter
import util.Logger
import util.TextInputFilter
import ld.hideKeyboard

/**
 * The listener interfaces are answered by the override methods at the end of the class: date
 * chosen, search result confirmed, finish confirmed, QR duplicate confirmed or cancelled, and
 * error or auth-error dialogs closed.
 */
class MedicineRegisterActivity :
    BaseActivity(),
    AuthErrorDialog.OnAuthErrorListener,
    CmnErrorDialog.OnCmnErrorListener,
    MedicineDatePickerDialog.OnMedicineDatePickerListener,
    MedicineSearchDetailConfirmDialog.OnMedicineSearchDetailConfirmListener,
    MedicineAddUpdateFinishConfirmDialog.OnFoodAddUpdateFinishConfirmListener,
    MedicineQrDuplicateConfirmDialog.OnMedicineQrDuplicateConfirmListener {

    companion object {
        /**
         * Default for the int keys when they are absent from the saved bundle.
         */
        private const val INITIAL_VALUE = 0

        /**
         * Lives in the companion object, so it takes the activity as a parameter. It hides the
         * keyboard for the three text fields and is called before most event handlers below open
         * another screen or dialog.
         */
        private fun setupKeyboardDismiss(activity: MedicineRegisterActivity) {
            activity.hideKeyboard(activity.binding.nameEditText)
            activity.hideKeyboard(activity.binding.doseEditText)
            activity.hideKeyboard(activity.binding.amountEditText)
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: ActivityMedicineRegisterBinding2

    val viewModel: MedicineRegisterViewModel
            by lazy { ViewModelProvider(this, viewModelFactory).get(MedicineRegisterViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be assigned before viewModel is first read, because the lazy delegate passes this
        // factory to ViewModelProvider on first access, which happens just below.
        viewModelFactory = AppComponentProvider.get(applicationContext).appComponent.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine_register)

        // On first launch the values come from intent extras; after recreation they come from the
        // bundle written by onSaveInstanceState. In both branches the cast at the end needs
        // MEDICINE_MODEL_KEY to hold a PrescriptionMedicineModel, since a null or other type fails
        // the non-null cast.
        if (savedInstanceState == null) {
            viewModel.apply {
                isQrInfo = intent.getInt("IS_QR_INFO_KEY")
                index = intent.getInt("INDEX_KEY")
                dispensingId = intent.getInt("DISPENSING_ID_KEY")
                dispensingDate = intent.getString("DISPENSING_DATE_KEY")
                prescribingInstitutionName = intent.getString("PRESCRIBING_INSTITUTION_NAME_KEY")
                dispensingInstitutionName = intent.getString("DISPENSING_INSTITUTION_NAME_KEY")
                medicine = intent.getSerializable("MEDICINE_MODEL_KEY") as PrescriptionMedicineModel
            }
        } else {
            viewModel.apply {
                isQrInfo = savedInstanceState.getInt("IS_QR_INFO_KEY", INITIAL_VALUE)
                index = savedInstanceState.getInt("INDEX_KEY", INITIAL_VALUE)
                dispensingId = savedInstanceState.getInt("DISPENSING_ID_KEY", INITIAL_VALUE)
                dispensingDate = savedInstanceState.getString("DISPENSING_DATE_KEY", "")
                prescribingInstitutionName =
                    savedInstanceState.getString("PRESCRIBING_INSTITUTION_NAME_KEY", "")
                dispensingInstitutionName =
                    savedInstanceState.getString("DISPENSING_INSTITUTION_NAME_KEY", "")
                medicine = savedInstanceState.getSerializable("MEDICINE_MODEL_KEY") as PrescriptionMedicineModel
            }
        }
        // The three edit-visibility flags are copied from the medicine only after it has been
        // restored, so they follow whichever source filled it.
        viewModel.apply {
            servingDateVisibility = medicine.isTakingMedicineStartDateEdit
            dailyServingEditVisibility = medicine.isMedicineDaysEdit
            servingEditVisibility = medicine.isMedicineTimesEdit
        }

        // The JSON snapshot below is taken from the medicine just restored, so after recreation it
        // reflects the saved and possibly edited state, not the launch values.
        Logger.debug("### dispensingId:[${viewModel.dispensingId}] medicine:[${viewModel.medicine}] ###")

        // comparisonJsonを保持
        viewModel.comparisonJson = Gson().toJson(viewModel.medicine)

        binding.apply {
            setIndex(this@MedicineRegisterActivity.viewModel.index)
            // The name field starts blank only for a new medicine read from a QR code (isQrInfo ==
            // 1). For example, isQrInfo 1 with an existing medicine still shows medicine.name.
            setMedicineName(if ((this@MedicineRegisterActivity.viewModel.isQrInfo == 1) && this@MedicineRegisterActivity.viewModel.medicine.isNew()) "" else this@MedicineRegisterActivity.viewModel.medicine.name)
            setViewModel(this@MedicineRegisterActivity.viewModel)
            lifecycleOwner = this@MedicineRegisterActivity
        }

        // Registers the ViewModel so it receives this activity's lifecycle callbacks.
        lifecycle.addObserver(viewModel)

        viewModel.toolbar.apply {
            backgroundColor.set(ContextCompat.getColor(this@MedicineRegisterActivity, R.color.header_background))
            navigationIcon.set(2131231280)
            // An empty medicine name selects the input title; any other name selects the edit
            // title.
            title.set(this@MedicineRegisterActivity.getString(if (viewModel.medicine.name.isEmpty()) R.string.navigation_title_prescribed_medicine_input else R.string.navigation_title_prescribed_medicine_edit))
            // The toolbar back arrow goes through onBackPressed, so it also gets the
            // unsaved-changes confirmation.
            onBackClick = { onBackPressed() }
        }

        // true shows the loading overlay and false hides it. Most handlers below set it to false
        // first so the overlay does not outlive a request.
        viewModel.loadingEvent.observe(this) {
            if (it) showLoading(true) else hideLoading()
        }

        viewModel.intentEvent.observe(this) {
            Logger.info("### アプリのバージョンアップ画面に遷移 ###")
            viewModel.loadingEvent.value = false
            startActivity(it)
        }

        // AuthErrorDialog reports back through onAuthError, which logs out and moves to login.
        viewModel.duplicateEvent.observe(this) {
            Logger.info("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            viewModel.loadingEvent.value = false
            AuthErrorDialog.show(supportFragmentManager)
        }

        viewModel.errorMessage.observe(this) {
            viewModel.loadingEvent.value = false
            // Only AlertMessageModel and String are accepted. A string equal to the network toast
            // text gets the network error title, any other string gets the generic title, and any
            // other type throws IllegalStateException.
            when (it) {
                is AlertMessageModel -> {
                    CmnErrorDialog.show(supportFragmentManager, it.message
                            ?: "", getString(R.string.msg_error), null)
                }
                is String -> {
                    CmnErrorDialog.show(supportFragmentManager, it, if (it == getString(R.string.msg_error_toast_network)) getString(R.string.msg_error_network) else getString(R.string.msg_error), null)
                }
                else -> {
                    throw IllegalStateException("Illegal ArgumentError")
                }
            }
        }

        viewModel.toastMessage.observe(this) {
            viewModel.loadingEvent.value = false
            // An empty toast message is treated as an auth failure: setting duplicateEvent routes
            // it to the AuthErrorDialog handler above. A non-empty message only clears loading
            // here.
            if (it.isEmpty()) {
                Logger.debug("### ログイントップ画面に遷移 ###")
                viewModel.duplicateEvent.value = true
            }
        }

        viewModel.searchEvent.observe(this) {
            setupKeyboardDismiss(this)
            // The chosen search result returns as request 101 and is applied only after the detail
            // confirmation dialog calls onMedicineSelected.
            startActivityForResult(Intent(this, MedicineSearchActivity::class.java), 101)
        }

        viewModel.doseUnitEvent.observe(this) {
            setupKeyboardDismiss(this)
            val intent = Intent(this, MedicineCapacityUnitSelectActivity::class.java).apply {
                // The current unit is passed along so the picker can show it. The picked unit
                // returns as request 102 and overwrites doseUnitName.
                putExtra("NOW_CAPACITY_UNIT_KEY", it)
            }
            startActivityForResult(intent, 102)
        }

        viewModel.dispensingUnitEvent.observe(this) {
            setupKeyboardDismiss(this)
            val intent = Intent(this, MedicineDispensingAmountSelectActivity::class.java).apply {
                putExtra("NOW_DISPENSING_AMOUNT_UNIT_KEY", it)
            }
            startActivityForResult(intent, 103)
        }

        // The tag lookup keeps repeated taps from stacking a second date picker. The picked date
        // arrives in onDateSelected.
        viewModel.startDateEvent.observe(this) {
            setupKeyboardDismiss(this)
            val manager = supportFragmentManager
            val dialog = MedicineDatePickerDialog().apply {
                arguments = Bundle().apply {
                    putString("SELECT_DATE_KEY", it)
                }
            }
            if (manager.findFragmentByTag("MedicineDatePickerDialog") == null) {
                dialog.show(manager, "MedicineDatePickerDialog")
            }
        }


        viewModel.medicineIntervalEvent.observe(this) {
            setupKeyboardDismiss(this)
            val isNew = viewModel.medicine.isNew()
            val medicineDays = viewModel.medicine.medicineDays
            // The interval picker gets whether the medicine is new plus the current medicineDays.
            // The result returns as request 104 and replaces medicineDays.
            val intent = Intent(this, TakingMedicineIntervalSelectActivity::class.java).apply {
                putExtra("IS_NEW_KEY", isNew)
                putExtra("MEDICINE_INTERVAL_KEY", medicineDays)
            }
            startActivityForResult(intent, 104)
        }

        viewModel.timingAddEvent.observe(this) {
            setupKeyboardDismiss(this)
            startActivityForResult(Intent(this, MedicineTimingAddActivity::class.java), 105)
        }

        viewModel.timingChangeEvent.observe(this) {
            setupKeyboardDismiss(this)
            // Values of 5 and above address custom timing rows, whose binding index is their child
            // position plus 5. For example, 7 refreshes child 2. Values 0 to 4 only refresh the
            // main binding.
            if (it > 4) {
                val type = it - 5
                DataBindingUtil.getBinding<ViewMedicineTimingSelectBinding>(binding.medicineTimingLayout.getChildAt(type))
                        ?.invalidateAll()
            }
            binding.invalidateAll()
        }

        viewModel.timingDeleteEvent.observe(this) {
            setupKeyboardDismiss(this)
            // Child position is the event value minus 5. For example, deleting the row with index
            // 6 when rows hold 5, 6 and 7 removes child 1, and the loop then renumbers the two
            // remaining rows to 5 and 6.
            val clickPos = it - 5
            binding.medicineTimingLayout.removeViewAt(clickPos)
            // 削除によりzeroindexが扱う値の振り直し
            binding.medicineTimingLayout.forEachIndexed { index, view ->
                DataBindingUtil.getBinding<ViewMedicineTimingSelectBinding>(view)?.setIndex(index + 5)
                // Applies the new index at once, so the next click on that row reports the
                // renumbered value.
                DataBindingUtil.getBinding<ViewMedicineTimingSelectBinding>(view)?.executePendingBindings()
            }
            binding.invalidateAll()
        }

        viewModel.medicineFinishEvent.observe(this) {
            setupKeyboardDismiss(this)
            // Request 106 ends this screen too when MedicineFinishActivity returns 1001.
            startActivityForResult(MedicineFinishActivity.IntentFactory.createIntent(this@MedicineRegisterActivity, viewModel.dispensingId, viewModel.medicine.id, viewModel.medicine.name, null, null, null), 106)
        }

        viewModel.registerCompleteEvent.observe(this) {
            viewModel.loadingEvent.value = false
            setupKeyboardDismiss(this)

            // 用量に値があるのに、単位がない場合は赤色でwarningが表示されるが値だけ保存される
            // 画面にも表示されない状態のため、単位の値を勝手に保存する
            if (viewModel.medicine.dose.isNotEmpty() && viewModel.medicine.doseUnitName.isEmpty()) {
                viewModel.medicine.doseUnitName = "錠"
            }
            // 調剤量に値があるのに、単位がない場合は赤色でwarningが表示されるが値だけ保存される
            // 画面にも表示されない状態のため、単位の値を勝手に保存する
            if (viewModel.medicine.dispensingVolume.isNotEmpty() && viewModel.medicine.dispensingUnitName.isEmpty()) {
                viewModel.medicine.dispensingUnitName = "日分"
            }
            Logger.debug("### medicine:[${viewModel.medicine}] ###")
            // Result 1001 carries the index received at launch alongside the edited medicine,
            // after the unit defaults above have been filled in.
            setResult(
                1001,
                Intent().apply {
                    putExtra("MEDICINE_REGISTER_INDEX_KEY", viewModel.index)
                    putExtra("MEDICINE_REGISTER_INFO_KEY", viewModel.medicine)
                })
            finish()
        }

        viewModel.lengthOverEvent.observe(this) {
            viewModel.loadingEvent.value = false
            // The value from the event is passed to the length-over dialog unchanged.
            MedicineLengthOverDialog.showDialog(supportFragmentManager, it)
        }

        viewModel.duplicateErrorEvent.observe(this) {
            viewModel.loadingEvent.value = false
            val manager = supportFragmentManager
            val dialog = MedicineDuplicateDialog().apply {
                arguments = Bundle()
            }
            // Same tag guard as the date picker: while one duplicate dialog is showing, no second
            // one is added.
            if (manager.findFragmentByTag("MedicineDuplicateDialog") == null) {
                dialog.show(manager, "MedicineDuplicateDialog")
            }
        }

        viewModel.qrDuplicateEvent.observe(this) {
            viewModel.loadingEvent.value = false
            // The confirm answer arrives in onConfirm(MedicineQrDuplicateConfirmDialog), which
            // forces the save; cancel only logs.
            MedicineQrDuplicateConfirmDialog.show(supportFragmentManager)
        }

        // Runs only after every observer above is attached.
        viewModel.onCreate()

        // コンポーネントの設定
        binding.nameEditText.run {
            // Assigning filters replaces any filters set in the layout, so each field keeps
            // exactly the filters listed here.
            filters = arrayOf(TextInputFilter())
            addTextChangedListener(MedicineNameTextWatcher(this@MedicineRegisterActivity))
        }

        binding.doseEditText.run {
            // On top of TextInputFilter, the dose field also gets a DecimalDigitsInputFilter built
            // with 3 and 1.
            filters = arrayOf(TextInputFilter(), DecimalDigitsInputFilter(3, 1))
            addTextChangedListener(MedicineDoseTextWatcher(this@MedicineRegisterActivity))
        }

        binding.amountEditText.run {
            // LengthFilter(3) caps the amount at three characters: "120" is accepted, and a fourth
            // digit is rejected.
            filters = arrayOf(TextInputFilter(), InputFilter.LengthFilter(3))
            addTextChangedListener(MedicineAmountTextWatcher(this@MedicineRegisterActivity))
        }

        // Only type 9 entries (custom timings) get an inflated row, and each row's index is its
        // position in medicineTimes. The row is inflated without a parent and then added to
        // medicineTimingLayout by hand.
        viewModel.medicine.medicineTimes.forEachIndexed { index, it ->
            if (it.type == 9) {

                val view = DataBindingUtil.inflate<ViewMedicineTimingSelectBinding>(LayoutInflater.from(this@MedicineRegisterActivity), R.layout.view_medicine_timing_select, null, false)
                view.setIndex(index)
                view.setViewModel(viewModel)

                binding.medicineTimingLayout.addView(view.root)
                view.executePendingBindings()
            }
        }

        // Forces a full rebind after the rows and filters are in place.
        binding.invalidateAll()
    }

    override fun onResume() {
        super.onResume()
        // Picks one of four screen names from two tests: whether the medicine is new, and whether
        // isQrInfo is 0. For example, an existing medicine with isQrInfo 1 is logged as
        // QR_READ_MEDICINE_REGISTER_EDIT.
        viewModel.analytics.trackScreen(
            this,
            if (viewModel.medicine.isNew()) {
                if (viewModel.isQrInfo == 0) {
                    FirebaseAnalyticsScreenType.MEDICINE_REGISTER_NEW
                } else {
                    FirebaseAnalyticsScreenType.QR_READ_MEDICINE_REGISTER_NEW
                }
            } else {
                if (viewModel.isQrInfo == 0) {
                    FirebaseAnalyticsScreenType.MEDICINE_REGISTER_EDIT
                } else {
                    FirebaseAnalyticsScreenType.QR_READ_MEDICINE_REGISTER_EDIT
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Makes the content container focusable on return from any of the launched screens.
        binding.contentLayout.isFocusable = true
        binding.contentLayout.isFocusableInTouchMode = true
        // Each branch acts only on result 1001, so any other result code leaves the medicine
        // unchanged.
        when (requestCode) {
            101 -> {
                if (resultCode == 1001) {
                    data?.extras?.let {
                        // The selection is not applied here. A detail confirmation dialog is shown
                        // first, and onMedicineSelected writes the fields.
                        val selectInfo = ((it.getSerializable("MEDICINE_SEARCH_SELECT_KEY")) as MedicineSearchResultModel)
                        Logger.debug("### おくすり検索で検索リストより選択されたので検索詳細画面を表示:[$selectInfo] ###")
                        val manager = supportFragmentManager
                        val dialog = MedicineSearchDetailConfirmDialog().apply {
                            arguments = Bundle().apply {
                                putSerializable("MEDICINE_SEARCH_SELECT_KEY", selectInfo)
                            }
                        }
                        if (manager.findFragmentByTag("MedicineSearchDetailConfirmDialog") == null) {
                            dialog.show(manager, "MedicineSearchDetailConfirmDialog")
                        }
                    }
                }
            }
            102 -> {
                if (resultCode == 1001) {
                    data?.extras?.let {
                        // A missing key gives an empty unit name, which still overwrites the
                        // previous unit.
                        val item = (it.getString("CAPACITY_UNIT_SELECT_KEY") ?: "")
                        Logger.debug("### 用量単位が選択されたので画面を更新:[$item] ###")
                        viewModel.medicine.doseUnitName = item
                        binding.invalidateAll()
                    }
                }
            }
            103 -> {
                if (resultCode == 1001) {
                    data?.extras?.let {
                        val item = (it.getString("DISPENSING_AMOUNT_SELECT_KEY") ?: "")
                        Logger.debug("### 調剤量単位が選択されたので画面を更新:[$item] ###")
                        viewModel.medicine.dispensingUnitName = item
                        binding.invalidateAll()
                    }
                }
            }
            104 -> {
                if (resultCode == 1001) {
                    data?.extras?.let {
                        val item = (it.getSerializable("MEDICINE_INTERVAL_SELECT_KEY") as MedicineDaysModel)
                        Logger.debug("### 服薬間隔が選択されたので画面を更新:[$item] ###")
                        viewModel.medicine.medicineDays = item
                        binding.invalidateAll()
                    }
                }
            }
            105 -> {
                if (resultCode == 1001) {
                    data?.extras?.let {
                        // A new timing is always created with type 9, so it is drawn as a custom
                        // row. Its row index is set to the last position of medicineTimes after
                        // the add.
                        val addTime = MedicineTimeModel(type = 9, label = (it.getString("MEDICINE_TIMING_ADD_KEY") ?: ""))
                        viewModel.medicine.addMedicineTimes(addTime)
                        Logger.debug("### 服薬タイミングが追加されたので画面を更新:[${viewModel.medicine.medicineTimes}] ###")
                        val view = DataBindingUtil.inflate<ViewMedicineTimingSelectBinding>(LayoutInflater.from(this), R.layout.view_medicine_timing_select, null, false)
                        view.setIndex(viewModel.medicine.medicineTimes.size-1)
                        view.setViewModel(viewModel)
                        binding.medicineTimingLayout.addView(view.root)
                        binding.invalidateAll()
                    }
                }
            }
            // MedicineFinishActivity returning 1001 clears the Logger and closes this screen as
            // well.
            106 ->
                if (resultCode == 1001) {
                    Logger.clear()
                    finish()
                }
        }
    }

    /**
     * Writes the seven keys that onCreate's savedInstanceState branch reads back, including the
     * possibly edited medicine.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("IS_QR_INFO_KEY",viewModel.isQrInfo)
        outState.putInt("INDEX_KEY",viewModel.index)
        outState.putInt("DISPENSING_ID_KEY",viewModel.dispensingId)
        outState.putString("DISPENSING_DATE_KEY",viewModel.dispensingDate)
        outState.putString("PRESCRIBING_INSTITUTION_NAME_KEY",viewModel.prescribingInstitutionName)
        outState.putString("DISPENSING_INSTITUTION_NAME_KEY",viewModel.dispensingInstitutionName)
        outState.putSerializable("MEDICINE_MODEL_KEY",viewModel.medicine)
    }

    override fun onBackPressed() {
        // When isRegisterAvailable is true, a confirmation dialog is shown and onAddUpdateFinished
        // later finishes the activity. Otherwise back behaves as usual.
        if (viewModel.isRegisterAvailable()) {
            MedicineAddUpdateFinishConfirmDialog.showDialog(supportFragmentManager, getString(2131820800))
        } else {
            super.onBackPressed()
        }
    }

    override fun onAddUpdateFinished(from: MedicineAddUpdateFinishConfirmDialog) {
        finish()
    }

    override fun onDateSelected(dialog: MedicineDatePickerDialog, year: Int, month: Int, day: Int) {
        // Builds a year-month-day string with month and day padded to two digits. For example,
        // month 3 and day 7 become "03" and "07"; the month is used exactly as the dialog passes
        // it.
        viewModel.medicine.takingMedicineStartDate = "${year}-${"%02d".format(month)}-${"%02d".format(day)}"
        binding.invalidateAll()
    }

    override fun onMedicineSelected(dialog: MedicineSearchDetailConfirmDialog, medicine: MedicineSearchResultModel) {
        // The result's pharmName becomes the name, its id becomes code, and its commonName is
        // copied as is.
        viewModel.medicine.name = medicine.pharmName
        viewModel.medicine.code = medicine.id
        viewModel.medicine.commonName = medicine.commonName
        binding.invalidateAll()
    }

    override fun onConfirm(from: CmnErrorDialog, isOnline: String?) {
    }

    override fun onCancel(from: CmnErrorDialog) {
    }

    /**
     * Logs out through the ViewModel before going to the login screen.
     */
    override fun onAuthError(dialog: AuthErrorDialog) {
        viewModel.logout()
        moveToLogin()
    }

    /**
     * Logs the choice to analytics, then sets forceSaveFlag to 1 and calls register again, passing
     * whether the medicine is new.
     */
    override fun onConfirm(dialog: MedicineQrDuplicateConfirmDialog) {
        val eventName = FirebaseAnalyticsEventType.QR_READ_PROCESS.eventName
        val bundle = Bundle().apply {
            putString("action", "regist_qr_duplicate")
        }
        viewModel.analytics.logEvent(bundle, eventName)
        viewModel.medicine.forceSaveFlag = 1
        viewModel.register(viewModel.medicine.isNew())
    }

    /**
     * Cancelling only records the choice to analytics; the medicine is not saved.
     */
    override fun onCancel(from: MedicineQrDuplicateConfirmDialog) {
        val eventName = FirebaseAnalyticsEventType.QR_READ_PROCESS.eventName
        val bundle = Bundle().apply {
            putString("action", "regist_cancel_qr_duplicate")
        }
        viewModel.analytics.logEvent(bundle, eventName)
    }
}
