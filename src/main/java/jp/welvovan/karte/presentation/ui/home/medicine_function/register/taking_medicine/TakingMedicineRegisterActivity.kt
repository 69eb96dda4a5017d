/*
 * Hosts the screen for recording the results of taking a medicine. It reads an index and a
 * TakingMedicineTabScreenModel from saved state or the launch intent, hands them to
 * TakingMedicineRegisterViewModel, and inflates one bound row per taking result. The view model
 * drives the screen through observed events for progress, navigation, row refresh, dialogs, auth
 * failure and closing. Edits to the note are written straight into the shared model. Back asks for
 * confirmation only when the view model reports changes.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine

import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medicine.TakingMedicineTabScreenModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineAddUpdateFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineLengthOverDialog
import util.Logger
import util.TextInputFilter
import di.AppComponentProvider
import common.getInt
import common.getSerializable
import util.CapacityUnitConverter
import databinding.ActivityTakingMedicineRegisterBinding2
import databinding.ViewTakingMedicineRegisterListBinding

/**
 * Acts as the listener for the finish-confirm, auth-error and common-error dialogs, so their
 * buttons call back into the methods below.
 */
class TakingMedicineRegisterActivity : BaseActivity(),
    MedicineAddUpdateFinishConfirmDialog.OnFoodAddUpdateFinishConfirmListener,
    AuthErrorDialog.OnAuthErrorListener,
    CmnErrorDialog.OnCmnErrorListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy, so the factory is read on first access. onCreate must assign viewModelFactory before
     * anything touches viewModel.
     */
    private val viewModel: TakingMedicineRegisterViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(TakingMedicineRegisterViewModel::class.java)
    }

    lateinit var binding: ActivityTakingMedicineRegisterBinding2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = AppComponentProvider.from(applicationContext)
        // Must come before the first use of viewModel, which reads the factory when the lazy
        // delegate runs.
        viewModelFactory = appComponent.appComponent.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_taking_medicine_register)
        // Saved state wins over the intent, so edits made before recreation survive; both use the
        // same keys that onSaveInstanceState writes.
        savedInstanceState?.let {
            viewModel.index = it.getInt("INDEX_KEY")
            viewModel.medicine = it.getSerializable("MEDICINE_KEY") as TakingMedicineTabScreenModel
        } ?: run {
            viewModel.index = intent.getInt("INDEX_KEY")
            viewModel.medicine = intent.getSerializable("MEDICINE_KEY") as TakingMedicineTabScreenModel
        }

        // Snapshot taken from the launch intent, so after recreation it still reflects the
        // original model rather than the restored, possibly already edited, one.
        viewModel.medicineJson = Gson().toJson(intent.getSerializable("MEDICINE_KEY") as TakingMedicineTabScreenModel)

        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        // Registered so the view model also receives this activity's lifecycle callbacks.
        lifecycle.addObserver(viewModel)

        val toolbarState = viewModel.toolbarState
        toolbarState.titleColor.set(ContextCompat.getColor(this, R.color.textPrimaryColor))
        toolbarState.navigationIconRes.set(R.drawable.greenback)
        toolbarState.title.set(getString(R.string.medicine_register_title))
        // The toolbar's back arrow goes through onBackPressed, so it gets the same unsaved-changes
        // check as the system back.
        toolbarState.onNavigationClick = { onBackPressed() }

        // プログレスの表示・非表示
        observe(viewModel.loadingEvent, this@TakingMedicineRegisterActivity) {
            if (it) {
                showProgress(true)
            } else {
                hideProgress()
            }
        }
        // 画面遷移の処理
        observe(viewModel.intentEvent, this@TakingMedicineRegisterActivity) { intent ->
            Logger.logNavigation("### アプリのバージョンアップ画面に遷移 ###")
            viewModel.loadingEvent.value = false
            navigateTo(intent)
        }
        // メッセージ受信時
        observe(viewModel.toastMessage, this@TakingMedicineRegisterActivity) { message ->
            viewModel.loadingEvent.value = false
            // An empty message is treated as an authentication failure: it raises duplicateEvent,
            // whose observer opens AuthErrorDialog.
            if (message.isEmpty()) {
                // 認証エラー。ログアウトしてログイン画面に遷移
                Logger.logLoginNavigation("### ログイントップ画面に遷移 ###")
                viewModel.duplicateEvent.value = true
            }
        }

        // 画面更新
        observe(viewModel.refreshRowsEvent, this@TakingMedicineRegisterActivity) {
            // Rebinds existing rows in place by position, assuming the i-th child of
            // takingMedicineResultsLayout was inflated for the i-th result. The safe calls skip a
            // child that has no binding.
            viewModel.medicine.medicine.takingMedicineResults.forEachIndexed { index, result ->
                val row = DataBindingUtil.getBinding<ViewTakingMedicineRegisterListBinding>(
                    binding.takingMedicineResultsLayout.getChildAt(index)
                )
                row?.index = index
                row?.viewModel = viewModel
                row?.executePendingBindings()
            }
            binding.invalidateAll()
        }
        // 服薬登録文字数オーバーダイアログ表示
        observe(viewModel.lengthOverEvent, this@TakingMedicineRegisterActivity) {
            MedicineLengthOverDialog.Launcher.showDialog(supportFragmentManager, it)
        }
        // 画面を閉じる
        observe(viewModel.finishEvent, this@TakingMedicineRegisterActivity) {
            finish()
        }
        // エラー表示
        observe(viewModel.errorMessage, this@TakingMedicineRegisterActivity) {
            viewModel.loadingEvent.value = false
            // errorMessage may carry an AlertMessageModel, shown under the default title with a
            // null message becoming "", or a String, shown under the response-error title. Any
            // other type throws.
            if (it is AlertMessageModel) {
                CmnErrorDialog.show(supportFragmentManager, it.message ?: "", getString(R.string.default_error_title), null)
            } else if (it is String) {
                CmnErrorDialog.show(supportFragmentManager, it, getString(R.string.response_error_title), null)
            } else {
                throw IllegalStateException("Illegal ArgumentError")
            }
        }
        // 認証エラーの為強制ログアウト
        observe(viewModel.duplicateEvent, this@TakingMedicineRegisterActivity) {
            Logger.logNavigation("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            viewModel.loadingEvent.value = false
            AuthErrorDialog.show(supportFragmentManager)
        }

        // Called only after every observer above is registered.
        viewModel.onCreate()

        // 服薬結果の行を追加
        viewModel.medicine.medicine.takingMedicineResults.forEachIndexed { index, result ->
            val item = DataBindingUtil.inflate<ViewTakingMedicineRegisterListBinding>(
                LayoutInflater.from(this), R.layout.view_taking_medicine_register_list, null, false
            ).apply {
                this.index = index
                this.viewModel = this@TakingMedicineRegisterActivity.viewModel
                // With every medicine finished, both the time and status controls of every row are
                // disabled. Otherwise they stay editable.
                takingTimeView.isEnabled = !this@TakingMedicineRegisterActivity.viewModel.medicine.medicine.isAllMedicineFinish()
                takingStatusView.isEnabled = !this@TakingMedicineRegisterActivity.viewModel.medicine.medicine.isAllMedicineFinish()
            }
            // Each row is inflated with a null parent and attached afterwards, so rows appear in
            // the same order as takingMedicineResults.
            binding.takingMedicineResultsLayout.addView(item.root)
            item.executePendingBindings()
        }

        // 備考
        binding.noteEditText.apply {
            filters = arrayOf(TextInputFilter())
            addTextChangedListener(NoteTextWatcher(this@TakingMedicineRegisterActivity))
        }

        // Derived once from the stored note here, then again on every note change in
        // onNoteChanged.
        val capacityUnit = CapacityUnitConverter.convert(viewModel.medicine.medicine.note)
        binding.capacityUnit = capacityUnit
    }

    /** The memo as typed (see NoteTextWatcher). */
    fun onNoteChanged(note: String) {
        // Mutates the model that hasChanges and onSaveInstanceState work from, so typing alone
        // counts as an edit to be saved or confirmed.
        viewModel.medicine.medicine.note = note
        binding.capacityUnit = CapacityUnitConverter.convert(note)
    }

    override fun onBackPressed() {
        // 変更がある場合はコールされる
        if (viewModel.hasChanges()) {
            // Confirming this dialog calls onAddUpdateFinished, which finishes without any further
            // save. With no changes, back behaves normally.
            MedicineAddUpdateFinishConfirmDialog.Launcher.showDialog(supportFragmentManager, getString(R.string.dialog_medicine_add_update_finish_confirm_message))
        } else {
            super.onBackPressed()
        }
    }

    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out in the view model before navigating, so the login screen starts signed out.
        viewModel.logout()
        moveToLogin()
    }

    override fun onConfirm(from: CmnErrorDialog, tag: String?) {
        // エラーダイアログの「OK」
    }

    override fun onCancel(from: CmnErrorDialog) {
        // 何もしない
    }

    override fun onAddUpdateFinished(from: MedicineAddUpdateFinishConfirmDialog) {
        // 画面を閉じる
        finish()
    }

    override fun onResume() {
        super.onResume()
        // An id of 0 marks a record that does not exist yet and is tracked as the new screen. Any
        // other id is tracked as the edit screen.
        val screenType = if (viewModel.medicine.medicine.id == 0) {
            FirebaseAnalyticsScreenType.TAKING_MEDICINE_REGISTER_NEW
        } else {
            FirebaseAnalyticsScreenType.TAKING_MEDICINE_REGISTER_EDIT
        }
        viewModel.screenTracker.track(this, screenType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("INDEX_KEY", viewModel.index)
        // Saves the current, possibly edited model, unlike medicineJson, which onCreate always
        // rebuilds from the intent.
        outState.putSerializable("MEDICINE_KEY", viewModel.medicine)
    }
}
