/*
 * Drives a screen for adding or editing one disease entry, starting from a DiseasesInfoState
 * passed in the launching Intent. onCreate fills the form from that state and wires each field to
 * a picker: a level-selection activity for the name, and dialogs for the status and the onset and
 * recovery year and month. It also subscribes to view-model events. Dialog callbacks write picked
 * values back into the bound views, and the register button validates those view texts before
 * building a fresh DiseasesInfoState for the view model to save. Save and delete outcomes arrive
 * as observed events that set a result code and finish the activity, and an authentication failure
 * leads through a dialog to a full logout.
 */
package jp.welvovan.karte.presentation.ui.diseases

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observeChanges
import jp.welvovan.karte.extensions.setOnClick
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.diseases.dialog.DiseasesDatePickerDialog
import jp.welvovan.karte.presentation.ui.diseases.dialog.DiseasesDeleteConfirmDialog
import jp.welvovan.karte.presentation.ui.diseases.dialog.SelectDiseasesStatusDialog
import jp.welvovan.karte.presentation.ui.diseases.diseases_name.ScreenTracker
import jp.welvovan.karte.presentation.ui.diseases.level.DiseasesLevelActivity
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseaseStatusType
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState
import util.ClearDataHelper
import util.LogoutHelper
import util.Logger
import di.getAppComponent
import org.threeten.bp.LocalDate
import status.AppStatus
import analytics.AnalyticsTracker
import databinding.ActivityDiseasesRegisterBinding as DiseasesRegisterBinding
import jp.welvovan.karte.db.DatabaseHelper

/**
 * 気になる症状追加・編集画面
 *
 */
class DiseasesRegisterActivity :
    BaseActivity(),
    SelectDiseasesStatusDialog.OnSelectDiseasesStatusListener,
    DiseasesDatePickerDialog.OnDiseasesDatePickerListener,
    DiseasesDeleteConfirmDialog.OnDiseasesDeleteConfirmListener,
    CmnErrorDialog.OnCmnErrorListener,
    AuthErrorDialog.OnAuthErrorListener {

    /**
     * Assigned by hand in onCreate from the app component rather than by injection here. It must
     * be set before viewModel is first read, because the lazy delegate uses it on first access.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The view model is first read when the binding receives it in onCreate, so that statement has
     * to stay after the factory assignment.
     */
    private val viewModel: DiseasesRegisterViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[DiseasesRegisterViewModel::class.java]
    }

    private lateinit var binding: DiseasesRegisterBinding
    /**
     * Read once from the launching Intent, and false when the extra or the intent is missing. It
     * is only forwarded to the level-selection screen.
     */
    private val isEdit by lazy { intent?.getBooleanExtra("IS_EDIT_KEY", false) ?: false }

    /**
     * The current entry. It is loaded from the intent in onCreate and replaced after a name is
     * picked. Register takes id, name and category codes from it, but reads dates, status and memo
     * back from the views.
     */
    private lateinit var state: DiseasesInfoState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = applicationContext
        // Must run before the binding is given viewModel below, or the lazy factory read throws
        // UninitializedPropertyAccessException.
        viewModelFactory = context.getAppComponent().component.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_diseases_register)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        ScreenTracker.track(viewModel)

        // Falls back to an empty DiseasesInfoState when no state extra was passed, which is the
        // add case. A non-null id marks an existing record throughout this class.
        state = intent?.getParcelableExtra("STATE_KEY") ?: DiseasesInfoState()

        binding.memoEdit.addTextChangedListener(DiseaseNameWatcher(this))

        // The status id is kept in the view's tag. The status dialog uses it to preselect an
        // entry, and register maps it back through DiseaseStatusType.findByStatusId.
        state.diseaseType?.let {
            binding.statusText.tag = it.statusId
            binding.statusText.setText(it.titleRes)
        }
        binding.diseaseNameEdit.setText(state.diseaseName)
        // A null year or month shows as empty text, and the validation and register code treat
        // empty text as not set.
        binding.onsetStartYear.text = state.diseaseStartYear?.toString() ?: ""
        binding.onsetStartMonth.text = state.diseaseStartMonth?.toString() ?: ""
        binding.onsetEndYear.text = state.diseaseEndYear?.toString() ?: ""
        binding.onsetEndMonth.text = state.diseaseEndMonth?.toString() ?: ""
        binding.memoEdit.setText(state.memo ?: "", TextView.BufferType.NORMAL)

        // Delete is offered only for a stored record, recognised by a non-null id.
        binding.deleteBtn.setVisible(state.id != null)

        updateRegisterButtonState()

        viewModel.toolbarState.textColor.set(ContextCompat.getColor(this, R.color.topic_navigation_base))
        viewModel.toolbarState.navigationIcon.set(R.drawable.ic_common_back)
        // The edit title is used when an id exists, and the add title otherwise.
        viewModel.toolbarState.title.set(
            getString(
                (state.id?.let { R.string.diseases_edit_toolbar_title }
                    ?: R.string.diseases_add_toolbar_title)
            )
        )
        viewModel.toolbarState.onNavigationClick = {
            finish()
        }

        binding.diseasesNameView.setOnClick {
            // The answer is handled by registerResult, which only reacts to result code 100.
            registerResult.launch(
                DiseasesLevelActivity.IntentFactory.createIntent(
                    this,
                    isEdit,
                    null,
                    state.diseaseLevel3CategoryCode,
                    state.diseaseLevel4CategoryCode
                )
            )
        }
        binding.diseasesStatusView.setOnClick {
            // Null when no status has been set yet; the dialog then gets empty arguments and
            // nothing is preselected.
            val selectedId = binding.statusText.tag as? Int
            val dialog = SelectDiseasesStatusDialog()
            val arguments = Bundle()
            if (selectedId != null) {
                arguments.putInt("SELECTED_ID_KEY", selectedId)
            }
            dialog.arguments = arguments
            dialog.show(supportFragmentManager, "SelectDiseasesStatusDialog")
        }
        binding.onsetStartYear.setOnClick {
            // Arguments are the start-or-end flag, the year-or-month flag and the initial value,
            // with the current year used when the field is empty. The picked value comes back in
            // onDatePicked with the same two flags.
            DiseasesDatePickerDialog.Launcher.show(supportFragmentManager, true, true,
                if (binding.onsetStartYear.text.isEmpty()) LocalDate.now().year
                else binding.onsetStartYear.text.toString().toInt())
        }
        // Same as the start year, but with the month flag; an empty field opens at the current
        // month.
        binding.onsetStartMonth.setOnClick {
            DiseasesDatePickerDialog.Launcher.show(
                supportFragmentManager,
                true,
                false,
                if (binding.onsetStartMonth.text.isEmpty()) LocalDate.now().monthValue
                else binding.onsetStartMonth.text.toString().toInt()
            )
        }
        // The recovery fields pass false as the first flag, so onDatePicked writes into the end
        // views.
        binding.onsetEndYear.setOnClick {
            DiseasesDatePickerDialog.Launcher.show(supportFragmentManager, false, true,
                if (binding.onsetEndYear.text.isEmpty()) LocalDate.now().year
                else binding.onsetEndYear.text.toString().toInt())
        }
        binding.onsetEndMonth.setOnClick {
            DiseasesDatePickerDialog.Launcher.show(supportFragmentManager, false, false,
                if (binding.onsetEndMonth.text.isEmpty()) LocalDate.now().monthValue
                else binding.onsetEndMonth.text.toString().toInt())
        }

        binding.registerBtn.setOnClick {
            //発症日・回復日のバリデーション（処理開始）
            Logger.d("### onsetStartYear:[" + binding.onsetStartYear.text + "] onsetStartMonth:[" + binding.onsetStartMonth.text + "] ###")
            Logger.d("### onsetEndYear:[" + binding.onsetEndYear.text + "] onsetEndMonth:[" + binding.onsetEndMonth.text + "] ###")

            // The checks run in order, and each failing date check overwrites this text. So of the
            // three date rules only the last failing one is shown, while the memo rule appends its
            // message on a new line.
            var errorMessage = ""
            //■発症日は本日より過去の日付を入力
            //※発症日ありの場合
            if ((if (binding.onsetStartYear.text.toString().isEmpty()) "0" else binding.onsetStartYear.text.toString()).toInt() > 0) {
                if ((if(binding.onsetStartMonth.text.toString().isEmpty()) "0" else binding.onsetStartMonth.text.toString()).toInt() > 0) {
                    // Both sides are built as the year followed by a two-digit month and compared
                    // as strings. For example, month 3 of year Y becomes Y followed by "03". With
                    // four-digit years, string order matches date order, so a month later than the
                    // current one sorts higher and sets the error.
                    val nowDate = StringBuilder()
                    nowDate.append(LocalDate.now().year.toString())
                    nowDate.append(String.format("%02d", LocalDate.now().monthValue))
                    val selectedDate = StringBuilder()
                    selectedDate.append(binding.onsetStartYear.text.toString())
                    // The "00" fallback cannot apply here, because the enclosing check already
                    // required a month above 0.
                    selectedDate.append(String.format("%02d", (if (binding.onsetStartMonth.text.toString().isEmpty()) "00" else binding.onsetStartMonth.text.toString()).toInt()))
                    Logger.d("### 発症日 nowDate:[" + nowDate + "] selectedDate:[" + selectedDate + "] ###")
                    if (nowDate.toString() < selectedDate.toString()) {
                        errorMessage = "発症日は、本日より過去の日付を入力してください"
                    }
                }
            }
            //※回復日ありの場合
            if ((if (binding.onsetEndYear.text.toString().isEmpty()) "0" else binding.onsetEndYear.text.toString()).toInt() > 0) {
                if ((if(binding.onsetEndMonth.text.toString().isEmpty()) "0" else binding.onsetEndMonth.text.toString()).toInt() > 0) {
                    val nowDate = StringBuilder()
                    nowDate.append(LocalDate.now().year.toString())
                    nowDate.append(String.format("%02d", LocalDate.now().monthValue))
                    val selectedDate = StringBuilder()
                    selectedDate.append(binding.onsetEndYear.text.toString())
                    selectedDate.append(String.format("%02d", (if(binding.onsetEndMonth.text.toString().isEmpty()) "00" else binding.onsetEndMonth.text.toString()).toInt()))
                    Logger.d("### 回復日 nowDate:[" + nowDate + "] selectedDate:[" + selectedDate + "] ###")
                    if (nowDate.toString() < selectedDate.toString()) {
                        errorMessage = "回復日は、本日より過去の日付を入力してください"
                    }
                }
            }

            //■発症日は、回復日より前の日付を入力
            if ((if(binding.onsetStartYear.text.toString().isEmpty()) "0" else binding.onsetStartYear.text.toString()).toInt() > 0) {
                if ((if(binding.onsetEndYear.text.toString().isEmpty()) "0" else binding.onsetEndYear.text.toString()).toInt() > 0) {
                    val onsetStart = StringBuilder()
                    onsetStart.append(binding.onsetStartYear.text.toString())
                    onsetStart.append(String.format("%02d", (if(binding.onsetStartMonth.text.toString().isEmpty()) "00" else binding.onsetStartMonth.text.toString()).toInt()))
                    val onsetEnd = StringBuilder()
                    onsetEnd.append(binding.onsetEndYear.text.toString())
                    onsetEnd.append(String.format("%02d", (if(binding.onsetEndMonth.text.toString().isEmpty()) "00" else binding.onsetEndMonth.text.toString()).toInt()))
                    Logger.d("### 発症日:[" + onsetStart + "] 回復日:[" + onsetEnd + "] ###")
                    if (onsetStart.toString() > onsetEnd.toString()) {
                        errorMessage = "発症日は、回復日より前の日付を入力してください"
                    }
                }
            }
            //■メモ
            if (binding.memoEdit.text.toString().isNotEmpty()) {
                // Counts Unicode code points, so a character outside the Basic Multilingual Plane,
                // such as an emoji, counts once instead of as two UTF-16 units. A memo of 401 code
                // points fails.
                if (binding.memoEdit.text.toString().codePointCount(0, binding.memoEdit.text.toString().length) > 400) {
                    errorMessage = if (errorMessage.isNotEmpty())
                                        "$errorMessage\nメモは400文字以内で入力してください"
                                   else "メモは400文字以内で入力してください"
                }
            }
            // The dialog's confirm and cancel callbacks do nothing, so the user stays on the form
            // to correct the input.
            if (errorMessage.isNotEmpty()) {
                // ダイアログ出力（エラー）
                CmnErrorDialog.CmnErrorDialogLauncher.show(
                    supportFragmentManager,
                    errorMessage,
                    getString(R.string.dialog_text_ok),
                    null
                )
            }
            //発症日・回復日のバリデーション（処理終了）

            if (errorMessage.isEmpty()) {
                // The status tag cast relies on a status having been set. The button is enabled
                // only when the status text is non-empty, and that text is set together with the
                // tag. isUpdate follows the presence of an id, and an empty memo is sent as an
                // empty string, not null.
                viewModel.register(
                    isUpdate = state.id != null,
                    state = DiseasesInfoState(
                        id = state.id,
                        diseaseName = state.diseaseName,
                        diseaseType = DiseaseStatusType.findByStatusId(binding.statusText.tag as Int),
                        diseaseStartYear = if (binding.onsetStartYear.text.toString().isEmpty()) null else binding.onsetStartYear.text.toString().toInt(),
                        diseaseStartMonth = if (binding.onsetStartMonth.text.toString().isEmpty()) null else binding.onsetStartMonth.text.toString().toInt(),
                        diseaseEndYear = if (binding.onsetEndYear.text.toString().isEmpty()) null else binding.onsetEndYear.text.toString().toInt(),
                        diseaseEndMonth = if (binding.onsetEndMonth.text.toString().isEmpty()) null else binding.onsetEndMonth.text.toString().toInt(),
                        memo = binding.memoEdit.text.toString(),
                        diseaseLevel3CategoryCode = state.diseaseLevel3CategoryCode,
                        diseaseLevel4CategoryCode = state.diseaseLevel4CategoryCode
                    )
                )
             }
        }

        binding.deleteBtn.setOnClick {
            // Skips opening when a fragment is already registered under this tag, so repeated taps
            // cannot stack confirmation dialogs while one is showing under it.
            if (supportFragmentManager.findFragmentByTag("DiseasesDeleteConfirmDialog") == null) {
                // 削除の場合は確認アラートを出力
                DiseasesDeleteConfirmDialog.Launcher.show(
                    supportFragmentManager, state
                )
            }
        }

        // The progress indicator follows this value. The result and error observers below reset it
        // to false, which hides the indicator here.
        viewModel.loadingEvent.observeChanges(this) {
            if (it) {
                this.showProgress(false)
            } else {
                this.hideProgress()
            }
        }

        // Only shows the dialog; the logout itself runs in onAuthError once the dialog reports
        // back.
        viewModel.duplicateEvent.observeChanges(this) {
            Logger.e("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            viewModel.loadingEvent.value = false
            // ダイアログ表示
            AuthErrorDialog.AuthErrorDialogLauncher.show(supportFragmentManager)
        }

        // Only String payloads are handled. Anything else throws IllegalStateException through
        // error().
        viewModel.errorMessage.observeChanges(this) {
            viewModel.loadingEvent.value = false
            // ダイアログ出力（エラー）
            when (it) {
                is String -> {
                    CmnErrorDialog.CmnErrorDialogLauncher.show(
                        supportFragmentManager,
                        it,
                        getString(R.string.dialog_text_ok),
                        null
                    )
                }
                else ->
                    error("Illegal ArgumentError")
            }
        }

        // Sets result code 200 for the caller before showing a non-cancelable dialog, so only the
        // OK button leaves. That button always passes true, so OK always finishes the activity.
        viewModel.registerResult.observeChanges(this) {
            viewModel.loadingEvent.value = false
            this.setResult(200, Intent())

            // 登録完了のアラートを出して、OKタップしたら画面を終了する
            val message = getString(R.string.dialog_post_successfully)
            val onClickPositive: (Boolean, Boolean) -> Unit = { positive, _ ->
                Logger.d("### positive:[" + positive + "] ###")
                if (positive) {
                    finish()
                }
            }
            AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_text_ok) { _, _ -> onClickPositive(true, false) }
                .setCancelable(false)
                .show()
        }

        // Result code 201 with an immediate finish and no dialog, unlike the register path, which
        // waits for OK.
        viewModel.deleteState.observeChanges(this) {
            viewModel.loadingEvent.value = false
            // データ削除後は Activityは即時終了する
            this.setResult(201, Intent())
            finish()
        }
    }

    /**
     * Confirming the error dialog has no further effect; the form stays as it was.
     */
    override fun onConfirm(from: CmnErrorDialog, value: String?) {

    }

    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out in a fixed order. It records an analytics entry, clears local data only when a
        // user is stored, and deletes the stored user. It then runs the logout helper, marks the
        // app as logged out and opens the login screen.
        val context = viewModel.context
        val database = DatabaseHelper.getInstance(context)
        // ログアウト実行をログに記録
        val params = HashMap<String, String>()
        params["label"] = "logoutExecuted"
        // The entry is sent as the map's toString text, in the form {label=..., date=...}; HashMap
        // gives no fixed key order.
        params["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())
        params["versionName"] = "2.11.1"
        params["versionCode"] = 120.toString()
        AnalyticsTracker.getInstance().log(params.toString())
        if (database.hasUser()) {
            ClearDataHelper.clear(context)
        }
        database.deleteUser(database.userId)
        LogoutHelper.execute(context)
        AppStatus.setLoggedIn(false)
        moveToLogin()
    }

    /**
     * Enabled only when both the name text and the status text are non-empty. Dates and memo are
     * checked on tap instead.
     */
    internal fun updateRegisterButtonState() {
        binding.registerBtn.isEnabled = binding.diseaseNameEdit.text.toString().isNotEmpty() && binding.statusText.text.toString().isNotEmpty()
    }

    /**
     * IntentFactory
     *
     * 呼び出し時に必要最低限の情報をセットする
     */
    companion object IntentFactory {
        /**
         * The extras are read back by isEdit and in onCreate; a null state leads to the add flow.
         */
        fun createIntent(context: BaseActivity, isEdit: Boolean, state: DiseasesInfoState?): Intent {
            return Intent(context, DiseasesRegisterActivity::class.java).apply {
                putExtra("IS_EDIT_KEY", isEdit)
                putExtra("STATE_KEY", state)
            }
        }

        internal const val DEFAULT_REQUEST_CODE = 0
    }

    /**
     * Registered as a property initializer, so it is set up during construction, before the
     * activity starts, as the Activity Result API requires.
     */
    private val registerResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            100 -> {
                binding.statusText.text = ""
                // The picked name fills the name view, and its tag holds the level-3 and level-4
                // category codes as a pair.
                binding.diseaseNameEdit.setText(result.data?.getStringExtra("DISEASES_LEVEL_SELECT_NAME_KEY"))
                binding.diseaseNameEdit.tag = Pair(
                    result.data?.getStringExtra("DISEASES_LEVEL3_CATEGORY_CODE_KEY"),
                    result.data?.getStringExtra("DISEASES_LEVEL4_CATEGORY_CODE_KEY")
                )
                // Replaces state but keeps id, so an edited record stays an update. The status is
                // cleared too, and a new one must be picked before the
                // button re-enables.
                state = DiseasesInfoState(
                    id = state.id,
                    diseaseName = result.data?.getStringExtra("DISEASES_LEVEL_SELECT_NAME_KEY"),
                    diseaseLevel3CategoryCode = result.data?.getStringExtra("DISEASES_LEVEL3_CATEGORY_CODE_KEY") ?: "",
                    diseaseLevel4CategoryCode = result.data?.getStringExtra("DISEASES_LEVEL4_CATEGORY_CODE_KEY")
                )
                updateRegisterButtonState()
            }
            else ->
                return@registerForActivityResult
        }
    }

    /**
     * Writes the id to the tag and the title to the text. This is the pair that register and
     * updateRegisterButtonState read.
     */
    override fun onStatusSelected(from: SelectDiseasesStatusDialog, diseaseType: DiseaseStatusType) {
        binding.statusText.tag = diseaseType.statusId
        binding.statusText.text = getString(diseaseType.titleRes)
        updateRegisterButtonState()
    }

    override fun onDatePicked(
        from: DiseasesDatePickerDialog,
        isStart: Boolean,
        isYear: Boolean,
        value: Int
    ) {
        // Routes the value by the two flags to one of four fields; for example, isStart false with
        // isYear true writes the end year. Values are shown unpadded, so month 3 shows "3", and
        // validation pads it to "03".
        when (isStart) {
            // 始め
            true -> {
                when (isYear) {
                    // 年
                    true -> {
                        binding.onsetStartYear.text = value.toString()
                    }
                    // 月
                    false -> {
                        binding.onsetStartMonth.text = value.toString()
                    }
                }
                updateRegisterButtonState()
            }
            // 終わり
            false -> {
                when (isYear) {
                    // 年
                    true -> {
                        binding.onsetEndYear.text = value.toString()
                    }
                    // 月
                    false -> {
                        binding.onsetEndMonth.text = value.toString()
                    }
                }
            }
        }
    }

    /**
     * Receives the state the dialog was opened with, which is this activity's state at the time of
     * the tap.
     */
    override fun onDeleteConfirmed(from: DiseasesDeleteConfirmDialog, state: DiseasesInfoState) {
        // 削除実行
        viewModel.delete(state)
    }

    /**
     * Cancelling the error dialog has no effect either.
     */
    override fun onCancel(from: CmnErrorDialog) {
    }
}
