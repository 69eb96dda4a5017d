/*
 * Shows one level of a disease category tree as a list, loading its entries through
 * DiseasesLevelViewModel and rendering them with DiseasesLevelController. Tapping an entry either
 * opens the next level as another instance of this activity or, on the final level, marks that
 * entry as the selection. Each instance forwards any non-cancelled child result to its own caller
 * and finishes, so a completion on a deep level unwinds every level above it. Category codes and
 * the edit flag travel between levels as intent extras built by createIntent.
 */
package jp.welvovan.karte.presentation.ui.diseases.level

import analytics.AnalyticsTracker
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import di.AppComponentProvider
import common.IntentExtras
import jp.welvovan.karte.db.DatabaseHelper
import databinding.ActivityDiseasesLevelBinding as DiseasesLevelBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setOnClick
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.diseases.search.DiseasesSearchActivity
import status.AppStatus
import util.ClearDataHelper
import util.Logger
import util.LogoutHelper

class DiseasesLevelActivity : BaseActivity(), CmnErrorDialog.OnCmnErrorListener,
    AuthErrorDialog.OnAuthErrorListener {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy, so viewModelFactory must be assigned in onCreate before the first access; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private val viewModel: DiseasesLevelViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(DiseasesLevelViewModel::class.java)
    }
    private val isEdit: Boolean by lazy {
        intent?.getBooleanExtra(IS_EDIT_KEY, false) ?: false
    }
    /**
     * Null on the top level, because createIntent only writes this extra when a parent entry was
     * clicked.
     */
    private val state: DiseasesLevelState? by lazy {
        intent?.getParcelableExtra(STATE_KEY)
    }

    private lateinit var binding: DiseasesLevelBinding
    private lateinit var controller: DiseasesLevelController
    private var level3CategoryCode: String = ""
    /**
     * Unlike level3CategoryCode, this is null whenever no level-4 entry applies; it is cleared on
     * a final-level click of any non-level-4 entry.
     */
    private var level4CategoryCode: String? = null

    /**
     * Any result other than RESULT_CANCELED is copied up and this level closes. For example, with
     * levels 1→2→3, registering on level 3 returns DISEASES_LEVEL_COMPLETE to level 2, which
     * forwards it to level 1, which forwards it to the original caller. A cancelled child leaves
     * this level open.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != RESULT_CANCELED) {
                setResult(result.resultCode, result.data)
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModelFactory = AppComponentProvider.get(applicationContext).component.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_diseases_level)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        lifecycle.addObserver(viewModel)

        level3CategoryCode = IntentExtras.getRequiredString(intent, DISEASES_LEVEL3_CATEGORY_CODE_KEY)
        level4CategoryCode = IntentExtras.getOptionalString(intent, DISEASES_LEVEL4_CATEGORY_CODE_KEY)

        // ツールバー
        viewModel.toolbar.let { toolbarVM ->
            toolbarVM.textColor.set(ContextCompat.getColor(this, R.color.titleTextColor))

            toolbarVM.navigationIcon.set(R.drawable.back_selector)
            toolbarVM.onNavigationClick = {
                finish()
            }
        }

        viewModel.let { viewModel ->
            // ローディング表示の切り替え
            viewModel.loadingEvent.observe(this) { isVisible ->
                if (isVisible) {
                    showProgress(isCloseButton = false)
                } else {
                    hideProgress()
                }
            }

            // 認証エラー対応
            viewModel.duplicateEvent.observe(this) { isAuthError ->
                Logger.debug("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                // The spinner is cleared here because the load that raised the error never emits
                // diseasesLevels.
                viewModel.loadingEvent.value = false
                AuthErrorDialog.AuthErrorDialogLauncher.show(supportFragmentManager)
            }

            // アラートダイアログの表示
            viewModel.errorMessage.observe(this) { errorMsg ->
                viewModel.loadingEvent.value = false
                // Throws IllegalStateException if the emitted value is not a String.
                check(errorMsg is String) { "Illegal ArgumentError" }
                CmnErrorDialog.CmnErrorDialogLauncher.show(supportFragmentManager, errorMsg,
                    getString(R.string.button_ok),
                    getString(R.string.button_retry))
            }

            viewModel.diseasesLevels.observe(this) { levels ->
                viewModel.loadingEvent.value = false

                // Entries whose code starts with "99" get the parent's name appended when a parent
                // exists, e.g. "Other" under parent "Heart" becomes "Other（Heart）". The list is
                // then ordered by sortNo.
                val states = levels.map {
                    DiseasesLevelState(
                        lowerFlag = it.lowerFlag,
                        sortNo = it.sortNo,
                        level = it.level,
                        name = if (it.categoryCode.startsWith("99") && state?.name != null) {
                            "${it.name}（${state?.name}）"
                        } else {
                            it.name
                        },
                        categoryCode = it.categoryCode,
                        isSelected = false
                    )
                }.sortedBy { it.sortNo }

                // A level counts as final when any entry has lowerFlag 0; an empty list is treated
                // as non-final, so it shows the search bar and no register button.
                val isLastLevel = states.any { it.lowerFlag == 0 }

                binding.searchLayout.setVisible(!isLastLevel)
                binding.header.setVisible(!isLastLevel)
                binding.lastHeader.setVisible(isLastLevel)
                binding.registerBtn.setVisible(isLastLevel)
                // Stays disabled until an entry is tapped on a final level.
                binding.registerBtn.setEnabled(false)

                viewModel.toolbar.title.set(getString(
                    if (isLastLevel) {
                        if (isEdit) R.string.diseases_level_save else R.string.diseases_level_go
                    } else {
                        R.string.diseases_level_close
                    }
                ))
                val addDiseaseTextId = if (isEdit) {
                    R.string.diseases_add_confirm
                } else {
                    R.string.diseases_add
                }
                binding.moveToRegister.setText(addDiseaseTextId)

                val parentName: String = (state?.name ?: "")
                // A new controller is built on every emission. The click callback reads the
                // controller property, so it always sees the latest state list.
                controller = DiseasesLevelController(isLastLevel, parentName) { clickState ->
                    if (isLastLevel) {
                        val newStates = controller.state.map {
                            // Exactly the entries whose code matches the clicked one become
                            // selected, so choices are mutually exclusive.
                            it.copy(isSelected = clickState.categoryCode == it.categoryCode)
                        }
                        controller.state = newStates
                        // Keeps the inherited level-3 code unless the clicked entry is itself
                        // level 3.
                        level3CategoryCode = if (clickState.level == 3) clickState.categoryCode else level3CategoryCode
                        level4CategoryCode = if (clickState.level == 4) clickState.categoryCode else null
                        binding.searchLayout.setVisibility(View.GONE)
                        binding.registerBtn.setEnabled(true)
                    } else {
                        // The child receives the clicked entry as its parent state, together with
                        // the updated code pair.
                        resultLauncher.launch(
                            createIntent(
                                context = this@DiseasesLevelActivity,
                                isEdit = isEdit,
                                state = clickState,
                                diseaseLevel3CategoryCode = if (clickState.level == 3) clickState.categoryCode else level3CategoryCode,
                                diseaseLevel4CategoryCode = if (clickState.level == 4) clickState.categoryCode else level4CategoryCode
                            )
                        )
                    }
                }
                controller.state = states
                binding.recyclerView.setController(controller)
            }

            // Initial load for this level; onConfirm repeats the same call as the retry path.
            viewModel.getOftenSelectedDiseases(state)
        }

        binding.searchKeyword.setOnClick {
            // This result is set before the search screen opens. If the search screen is cancelled
            // and the user then closes this level, the caller still receives
            // DISEASES_LEVEL_SEARCH.
            setResult(DISEASES_LEVEL_SEARCH, Intent())
            resultLauncher.launch(Intent(this@DiseasesLevelActivity, DiseasesSearchActivity::class.java))
        }

        // 登録へ移動
        binding.moveToRegister.setOnClick {
            setResult(NEW_DISEASE_DIALOG_IN_ADVANCE, Intent())
            finish()
        }

        // 選択完了
        binding.registerBtn.setOnClick {
            val intent = Intent().apply {
                putExtra(DISEASES_LEVEL3_CATEGORY_CODE_KEY, level3CategoryCode)
                putExtra(DISEASES_LEVEL4_CATEGORY_CODE_KEY, level4CategoryCode)
                // Falls back to an empty name when nothing is selected, although the button is
                // only enabled after a selection.
                putExtra(DISEASES_LEVEL_SELECT_NAME_KEY, controller.state.find { it.isSelected }?.name ?: "")
            }
            setResult(DISEASES_LEVEL_COMPLETE, intent)
            finish()
        }
    }

    override fun onConfirm(from: CmnErrorDialog, errorCode: String?) {
        viewModel.getOftenSelectedDiseases(state)
    }

    override fun onCancel(from: CmnErrorDialog) {
        // nop.
    }

    /**
     * Logs an analytics event and runs LogoutHelper only when a user row exists. It then deletes
     * the user, clears stored data, marks the app as logged out, and opens the login screen.
     * hasUser is checked before deleteUser, which removes that row.
     */
    override fun onAuthError(from: AuthErrorDialog) {
        // ログアウト処理
        val context = applicationContext
        val databaseHelper = DatabaseHelper.getInstance(context)
        val params = HashMap<String, String>()
        params["label"] = "logoutExecuted"
        params["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())
        params["versionName"] = "2.11.1"
        params["versionCode"] = 120.toString()
        AnalyticsTracker.getInstance().log(params.toString())
        if (databaseHelper.hasUser()) {
            LogoutHelper.execute(context)
        }
        databaseHelper.deleteUser(databaseHelper.userId)
        ClearDataHelper.clear(context)
        AppStatus.setLoggedIn(false)
        moveToLogin()
    }

    /**
     * Result codes 100, 101 and 200 are private, so callers can only distinguish them by value.
     */
    companion object IntentFactory {
        private const val IS_EDIT_KEY = "IS_EDIT_KEY"
        private const val STATE_KEY = "STATE_KEY"
        private const val DISEASES_LEVEL3_CATEGORY_CODE_KEY = "DISEASES_LEVEL3_CATEGORY_CODE_KEY"
        private const val DISEASES_LEVEL4_CATEGORY_CODE_KEY = "DISEASES_LEVEL4_CATEGORY_CODE_KEY"
        private const val DISEASES_LEVEL_SELECT_NAME_KEY = "DISEASES_LEVEL_SELECT_NAME_KEY"
        private const val DISEASES_LEVEL_COMPLETE = 100
        private const val DISEASES_LEVEL_SEARCH = 101
        private const val NEW_DISEASE_DIALOG_IN_ADVANCE = 200

        fun createIntent(
            context: BaseActivity,
            isEdit: Boolean,
            state: DiseasesLevelState?,
            diseaseLevel3CategoryCode: String,
            diseaseLevel4CategoryCode: String?
        ): Intent =
            Intent(context, DiseasesLevelActivity::class.java).apply {
                putExtra(IS_EDIT_KEY, isEdit)
                // Omitted when null, so the receiving instance reads a null state and treats
                // itself as the top level.
                state?.let {
                    putExtra(STATE_KEY, it)
                }
                putExtra(DISEASES_LEVEL3_CATEGORY_CODE_KEY, diseaseLevel3CategoryCode)
                // Omitted when null, so getOptionalString on the receiving side sees no level-4
                // code.
                diseaseLevel4CategoryCode?.let {
                    putExtra(DISEASES_LEVEL4_CATEGORY_CODE_KEY, diseaseLevel4CategoryCode)
                }
            }
    }
}
