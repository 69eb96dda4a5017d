/*
 * Drives a screen where the user ends intake of one medicine or of every medicine in a dispensing
 * record. onCreate loads the ids and display strings from the launching intent, or from the saved
 * bundle after recreation, into MedicineFinishViewModel. It then binds the layout and observes the
 * view model's events to show progress, dialogs and errors. When isCompleted fires, a confirmation
 * dialog is shown; its callback into this activity calls medicineFinish or allMedicineFinish. The
 * later isFinished event closes the screen with result 1001. The view model must be created only
 * after viewModelFactory is assigned.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeData
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineAddUpdateFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineLengthOverDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.dialog.MedicineAllFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.dialog.MedicineFinishConfirmDialog
import jp.welvovan.karte.models.dialog.AlertMessageModel

import util.Logger
import util.TextInputFilter

import di.AppComponentProvider
import common.intExtra
import common.stringExtra

import databinding.ActivityMedicineFinishBinding

class MedicineFinishActivity : BaseActivity(),
        MedicineFinishConfirmDialog.OnMedicineFinishConfirmListener,
        MedicineAllFinishConfirmDialog.OnMedicineAllFinishConfirmListener,
        AuthErrorDialog.OnAuthErrorListener,
        CmnErrorDialog.OnCmnErrorListener,
        MedicineAddUpdateFinishConfirmDialog.OnFoodAddUpdateFinishConfirmListener {

    /**
     * Assigned by hand in onCreate from the app component, not by an injector; it must be set
     * before viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var binding: ActivityMedicineFinishBinding
    /**
     * Lazy, so the view model is built on first access, which happens after the factory is
     * assigned in onCreate.
     */
    val viewModel: MedicineFinishViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MedicineFinishViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any access to viewModel; reading viewModel earlier would hit an
        // uninitialized lateinit factory and throw.
        AppComponentProvider
            .from(applicationContext)
            .appComponent.viewModelFactoryProvider
            .get().also {
                viewModelFactory = it
            }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine_finish)

        // A null bundle means a fresh launch, so values come from the intent extras; otherwise the
        // values written in onSaveInstanceState are restored.
        if (savedInstanceState == null) {
            viewModel.run {
                dispensingId = intent.intExtra(DISPENSING_ID_KEY)
                medicineId = intent.intExtra(MEDICINE_ID_KEY)
                confirmReason = intent.stringExtra(MEDICINE_NAME_KEY)
                confirmNote = intent.stringExtra(DISPENSING_DATE_KEY)
                cancelReason = intent.stringExtra(HOSPITAL_NAME_KEY)
                cancelNote = intent.stringExtra(PHARMACY_NAME_KEY)
            }
        } else {
            viewModel.run {
                // Bundle.getInt yields 0 for a missing key, which the isCompleted handler reads as
                // the "finish all medicines" case.
                dispensingId = savedInstanceState.getInt(DISPENSING_ID_KEY)
                medicineId = savedInstanceState.getInt(MEDICINE_ID_KEY)
                // orEmpty turns a missing or null saved string into "", so these fields are never
                // null after a restore.
                confirmReason = savedInstanceState.getString(MEDICINE_NAME_KEY).orEmpty()
                confirmNote = savedInstanceState.getString(DISPENSING_DATE_KEY).orEmpty()
                cancelReason = savedInstanceState.getString(HOSPITAL_NAME_KEY).orEmpty()
                cancelNote = savedInstanceState.getString(PHARMACY_NAME_KEY).orEmpty()
            }
        }
        Logger.debug(
            "### dispensingDate:[${viewModel.confirmNote}] " +
                    "hospitalName:[${viewModel.cancelReason}] " +
                    "pharmacyName:[${viewModel.cancelNote}] ###"
        )

        binding.run {
            // INITIAL is -1, the same value onBackPressed treats as "nothing chosen yet".
            setSelectIndex(INITIAL)
            setViewModel(this@MedicineFinishActivity.viewModel)
            lifecycleOwner = this@MedicineFinishActivity
        }

        // Registers the view model as a lifecycle observer of this activity, so it receives this
        // activity's lifecycle callbacks.
        lifecycle.addObserver(viewModel)

        viewModel.run {
            toolBarInfo.apply {
                backgroundColor.set(ContextCompat.getColor(this@MedicineFinishActivity, R.color.color_FF632E))
                navigationIcon.set(R.drawable.icon_back)
                titleText.set(getString(R.string.param_drug_fin_finish))
                onNavigationClick = {
                    onBackPressed()
                }
            }

            loadingEvent.observeData(this@MedicineFinishActivity) { isLoading ->
                if (isLoading) {
                    showProgress(true)
                } else {
                    hideProgress()
                }
            }
            // Hides the progress indicator before launching the intent the view model supplies.
            intentEvent.observeData(this@MedicineFinishActivity) {
                Logger.info("### アプリのバージョンアップ画面に遷移 ###")
                loadingEvent.setValue(false)
                startActivity(it)
            }
            // An empty message is routed to duplicateEvent, so it ends in the AuthErrorDialog
            // shown by that observer; a non-empty message only clears the loading state.
            toastMessage.observeData(this@MedicineFinishActivity) {
                loadingEvent.setValue(false)
                if (it.isEmpty()) {
                    Logger.debug("### ログイントップ画面に遷移 ###")
                    duplicateEvent.setValue(true)
                }
            }
            // Pushes the selected index into the binding and runs executePendingBindings, so the
            // layout reflects the new selection at once instead of on the next frame.
            reasonCode.observeData(this@MedicineFinishActivity) { selectIndex ->
                binding.setSelectIndex(selectIndex)
                Logger.debug("### selectIndex:[${selectIndex}] reason:[${reason}] ###")
                binding.executePendingBindings()
            }
            lengthOverMessage.observeData(this@MedicineFinishActivity) {
                MedicineLengthOverDialog.show(supportFragmentManager, it)
            }
            isCompleted.observeData(this@MedicineFinishActivity) {
                /* medicineId が 0 の場合は全服薬終了の確認ダイアログを表示する */
                if (medicineId == 0) {
                    val manager = supportFragmentManager
                    val dispensingDate = confirmNote!!
                    val hospitalName = cancelReason!!
                    val pharmacyName = cancelNote!!
                    val dialog = MedicineAllFinishConfirmDialog()
                    dialog.arguments = Bundle().apply {
                        putString("DISPENSING_DATE_KEY", dispensingDate)
                        putString("HOSPITAL_NAME_KEY", hospitalName)
                        putString("PHARMACY_NAME_KEY", pharmacyName)
                    }
                    // The tag lookup keeps a repeated isCompleted event from stacking a second
                    // copy of the same dialog.
                    if (manager.findFragmentByTag("MedicineAllFinishConfirmDialog") == null) {
                        dialog.show(manager, "MedicineAllFinishConfirmDialog")
                    }
                } else {
                    val manager = supportFragmentManager
                    val medicineName = confirmReason!!
                    val dialog = MedicineFinishConfirmDialog()
                    dialog.arguments = Bundle().apply {
                        putString("MEDICINE_NAME_KEY", medicineName)
                    }
                    if (manager.findFragmentByTag("MedicineFinishConfirmDialog") == null) {
                        dialog.show(manager, "MedicineFinishConfirmDialog")
                    }
                }
            }
            // Returns MED_FINISH_OK (1001) to the caller before closing, so the caller can tell a
            // finished medicine from a plain back press.
            isFinished.observeData(this@MedicineFinishActivity) {
                setResult(MED_FINISH_OK)
                finish()
            }
            duplicateEvent.observeData(this@MedicineFinishActivity) {
                Logger.info("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                loadingEvent.setValue(false)
                AuthErrorDialog.show(supportFragmentManager)
            }
            // Only AlertMessageModel and String are accepted; any other type makes error() throw
            // IllegalStateException. An AlertMessageModel with a null message is shown as an empty
            // string.
            errorMessage.observeData(this@MedicineFinishActivity) { message ->
                loadingEvent.setValue(false)
                when (message) {
                    is AlertMessageModel ->
                        CmnErrorDialog.show(
                            supportFragmentManager,
                            message.message.orEmpty(), getString(R.string.appbtn_close), null
                        )
                    is String ->
                        CmnErrorDialog.show(
                            supportFragmentManager, message, getString(R.string.appbtn_close), null
                        )
                    else -> error("Illegal ArgumentError")
                }
            }
            // Called last, so every observer above is attached before the view model starts
            // emitting events.
            onCreate()
        }

        // Replaces any filters set by the layout with TextInputFilter alone.
        binding.editText.filters = arrayOf<InputFilter>(TextInputFilter())

        binding.editText.addTextChangedListener(MedicineFinishTextWatcher(this))
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so returning from a dialog or another app logs the screen view
        // again.
        viewModel.firebaseAnalytics.sendScreenView(this, FirebaseAnalyticsScreenType.MEDICINE_FINISH)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the same six keys that onCreate reads back on recreation; the strings may be null
        // here, which the restore path turns into "".
        outState.run {
            putInt(DISPENSING_ID_KEY, viewModel.dispensingId)
            putInt(MEDICINE_ID_KEY, viewModel.medicineId)
            putString(MEDICINE_NAME_KEY, viewModel.confirmReason)
            putString(DISPENSING_DATE_KEY, viewModel.confirmNote)
            putString(HOSPITAL_NAME_KEY, viewModel.cancelReason)
            putString(PHARMACY_NAME_KEY, viewModel.cancelNote)
        }
    }

    /* 選択が初期値(-1)でなければ確認ダイアログを表示する */
    override fun onBackPressed() {
        // If reasonCode holds 2, the leave-confirmation dialog opens; if it holds -1, the screen
        // closes normally. A reasonCode with no value yet also compares as not -1 and shows the
        // dialog.
        when (viewModel.reasonCode.value != -1) {
            true ->
                MedicineAddUpdateFinishConfirmDialog.show(
                    supportFragmentManager,
                    getString(R.string.dialog_medicine_add_update_finish_confirm_message)
                )
            false ->
                super.onBackPressed()
        }
    }

    /* ★ Activity 自身が各種インターフェース(ここでは OnAuthErrorListener)を実装する ★ */
    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out through the view model before moving to the login screen.
        viewModel.logout()
        moveToLogin()
    }

    /* ★ Activity 自身が各種インターフェース(ここでは OnMedicineFinishConfirmListener)を実装する ★ */
    override fun onConfirm(from: MedicineFinishConfirmDialog) {
        // Reached only from MedicineFinishConfirmDialog, which is shown when medicineId is not 0.
        Logger.trace()
        viewModel.medicineFinish()
    }

    override fun onConfirm(from: MedicineAllFinishConfirmDialog) {
        Logger.trace()
        // Reached only from MedicineAllFinishConfirmDialog, which is shown when medicineId is 0.
        viewModel.allMedicineFinish()
    }

    override fun onAddUpdateFinished(from: MedicineAddUpdateFinishConfirmDialog) {
        // Closes without calling setResult, unlike the isFinished path.
        finish()
    }

    object IntentFactory {
        /**
         * Puts each argument under the key onCreate reads, so a caller passes medicineId 0 to
         * request the finish-all flow; null strings are allowed.
         */
        fun createIntent(
            context: BaseActivity,
            dispensingId: Int,
            medicineId: Int,
            medicineName: String?,
            dispensingDate: String?,
            hospitalName: String?,
            pharmacyName: String?
        ): Intent {
            return Intent(context, MedicineFinishActivity::class.java).apply {
                putExtra(DISPENSING_ID_KEY, dispensingId)
                putExtra(MEDICINE_ID_KEY, medicineId)
                putExtra(MEDICINE_NAME_KEY, medicineName)
                putExtra(DISPENSING_DATE_KEY, dispensingDate)
                putExtra(HOSPITAL_NAME_KEY, hospitalName)
                putExtra(PHARMACY_NAME_KEY, pharmacyName)
            }
        }
    }

    /**
     * Closing a common error dialog leaves the screen unchanged; no follow-up action is taken.
     */
    override fun onConfirm(from: CmnErrorDialog, action: String?) {
    }

    /**
     * Cancelling a common error dialog also leaves the screen unchanged.
     */
    override fun onCancel(from: CmnErrorDialog) {
    }

    companion object {
        private const val INITIAL = -1
        private const val MED_FINISH_OK = 1001
        /**
         * These key strings match the literals the isCompleted handler puts into the dialog
         * argument bundles.
         */
        private const val DISPENSING_ID_KEY = "DISPENSING_ID_KEY"
        private const val MEDICINE_ID_KEY = "MEDICINE_ID_KEY"
        private const val MEDICINE_NAME_KEY = "MEDICINE_NAME_KEY"
        private const val DISPENSING_DATE_KEY = "DISPENSING_DATE_KEY"
        private const val HOSPITAL_NAME_KEY = "HOSPITAL_NAME_KEY"
        private const val PHARMACY_NAME_KEY = "PHARMACY_NAME_KEY"
    }
}
