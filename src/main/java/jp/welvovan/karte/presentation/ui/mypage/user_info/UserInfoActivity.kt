/*
 * Shows the signed-in user's profile together with their registered diseases, and refreshes that
 * list after edits or errors. onCreate injects the view-model factory, binds the layout, builds a
 * UserInfoController whose click callbacks open the editing screens through one shared result
 * launcher, wires the view model's events, and only then calls viewModel.onCreate(). Each emission
 * of diseasesLiveData rebuilds the whole controller state. The profile half is read from
 * DatabaseHelper for the current userId, and the disease half comes from the emitted data. Results
 * from the edit screens and the error dialog's cancel callback each call loadDiseasesInfo to
 * reload.
 */
package jp.welvovan.karte.presentation.ui.mypage.user_info

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil.setContentView
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.extensions.toDiseasesInfoStates
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.diseases.DiseasesRegisterActivity
import jp.welvovan.karte.presentation.ui.mypage.user_info.dialog.DiseasesMoreDisplayDialog
import jp.welvovan.karte.presentation.ui.profile.ProfileEditActivity
import util.Logger
import di.AppComponentProvider
import databinding.ActivityUserInfoBinding2 as ActivityUserInfoBinding
import jp.welvovan.karte.db.DatabaseHelper

/**
 * Implements both dialog listener interfaces so the common error dialog and the auth error dialog
 * can report button presses back to this activity.
 */
class UserInfoActivity : BaseActivity(),
    CmnErrorDialog.OnCmnErrorListener,
    AuthErrorDialog.OnAuthErrorListener {

    /**
     * Assigned by hand at the start of onCreate rather than by field injection, and it must be set
     * before viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Lazy, so the ViewModelProvider is only built on first access, which is the binding
     * assignment below, after the factory has been set.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory)
            .get(UserInfoViewModel::class.java)
    }

    lateinit var binding: ActivityUserInfoBinding

    /**
     * Falls back to 0 when the extra is missing; only the value 1 affects the nickname fallback
     * further down.
     */
    private val accountType by lazy {
        intent.getIntExtra("ACCOUNT_TYPE_KEY", 0)
    }
    /**
     * Its state stays null until diseasesLiveData first emits, so the click callbacks must
     * tolerate a null state.
     */
    private lateinit var controller: UserInfoController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before the binding block, because that block's viewModel access creates
        // the view model through this factory.
        AppComponentProvider.get(applicationContext)
            .appComponent
            .viewModelFactoryProvider
            .get()
            .let { viewModelFactory = it }
        binding = setContentView<ActivityUserInfoBinding>(
            this,
            R.layout.activity_user_info
        ).also {
            it.viewModel = viewModel
            // Lets the binding observe the view model's LiveData with this activity's lifecycle.
            it.lifecycleOwner = this
        }

        viewModel.apply {
            // Inside apply, this is the view model, so it is registered as an observer of the
            // activity lifecycle.
            lifecycle.addObserver(this)
            toolbarState.apply {
                textColor.set(ContextCompat.getColor(this@UserInfoActivity, R.color.primary))
                navigationIcon.set(R.drawable.ic_left_arrow)
                onNavigationClick = {
                    finish()
                }
            }
        }

        // epoxy
        controller = UserInfoController(onProfileEditClick = {
            controller.state?.let {
                // When no state has been loaded yet or the profile is null, the click does
                // nothing.
                it.profile?.let { profileState ->
                    val intent = Intent(this@UserInfoActivity, ProfileEditActivity::class.java).apply {
                        putExtra(
                            "PROFILE_STATE_KEY",
                            profileState
                        )
                    }
                    profileEditLauncher.launch(intent)
                }
            }

        }, onDiseasesAddClick = {
            profileEditLauncher.launch(
                DiseasesRegisterActivity.IntentFactory.createIntent(this, false, null)
            )
        }, onDiseasesEditClick = {
            profileEditLauncher.launch(
                DiseasesRegisterActivity.IntentFactory.createIntent(this, true, it)
            )
        }, onMoreMemoClick = {
            DiseasesMoreDisplayDialog.Launcher.show(supportFragmentManager, it)
        })

        binding.recyclerView.setController(controller)

        viewModel.run {
            // A true value shows the loading indicator and false hides it; the other observers set
            // it to false before acting.
            loadingEvent.observe(this@UserInfoActivity) {
                if (it) {
                    showLoading(false)
                } else {
                    hideLoading()
                }
            }

            intentEvent.observe(this@UserInfoActivity) { intent ->
                Logger.info("### アプリのバージョンアップ画面に遷移 ###")
                viewModel.loadingEvent.value = false
                startActivity(intent)
            }// バージョンアップ画面に遷移

            duplicateEvent.observe(this@UserInfoActivity) {
                Logger.info("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                viewModel.loadingEvent.value = false
                AuthErrorDialog.AuthErrorDialogLauncher.show(supportFragmentManager)

            }// ログイン画面に遷移

            toastMessage.observe(this@UserInfoActivity) {
                viewModel.loadingEvent.value = false
                // An empty message is turned into duplicateEvent, which leads to the auth error
                // dialog and then to login. A non-empty message such as "saved" triggers loading
                // of the disease list instead.
                if (it.isEmpty()) {
                    Logger.debug("### ログイントップ画面に遷移 ###")
                    viewModel.duplicateEvent.value = true
                } else {
                    Logger.debug("### この段階で病気情報を取得 ###")
                    viewModel.loadDiseasesInfo()
                }
            }

            errorMessage.observe(this@UserInfoActivity) {
                viewModel.loadingEvent.value = false
                // Only String payloads are shown, as a dialog with cancel and reload labels; any
                // other type throws IllegalStateException.
                when (it) {
                    is String -> {
                        CmnErrorDialog.CmnErrorDialogLauncher.show(
                            supportFragmentManager,
                            it,
                            getString(R.string.common_cancel),
                            getString(R.string.common_reload)
                        )
                    }
                    else -> {
                        throw IllegalStateException("Illegal ArgumentError")
                    }
                }
            }

            diseasesLiveData.observe(this@UserInfoActivity) {
                viewModel.loadingEvent.value = false

                controller.let { fontController ->
                    val databaseHelper = DatabaseHelper.getInstance(this@UserInfoActivity)
                    // The name is chosen in this order: the nickname if it is non-empty, then the
                    // display name, then for accountType 1 the "no name" string, and otherwise an
                    // empty string. For example, an empty nickname and a display name of "Ken"
                    // give "Ken". Each matching getter is called twice, once to test and once to
                    // return.
                    val nickName = when {
                        TextUtils.isEmpty(
                            databaseHelper.getUserNickname(
                                databaseHelper.userId
                            )
                        ).not() -> databaseHelper.getUserNickname(
                            databaseHelper.userId
                        )
                        TextUtils.isEmpty(
                            databaseHelper.getUserDisplayName(databaseHelper.userId)
                        ).not() -> databaseHelper.getUserDisplayName(
                            databaseHelper.userId
                        )
                        accountType == 1 -> {
                            getString(R.string.common_no_name)
                        }
                        else -> {
                            ""
                        }
                    }

                    // A null height or weight becomes 0.0f. The other fields are passed exactly as
                    // the database returns them.
                    val profileState =
                        ProfileState(
                            accountType,
                            nickName,
                            databaseHelper.getUserNameFamily(
                                databaseHelper.userId
                            ),

                            databaseHelper.getUserNameGiven(
                                databaseHelper.userId
                            ),
                            databaseHelper.getUserHeight(
                                databaseHelper.userId
                            ) ?: 0.0f,
                            databaseHelper.getUserWeight(
                                databaseHelper.userId
                            ) ?: 0.0f,
                            databaseHelper.getUserBirthday(
                                databaseHelper.userId
                            ),
                            databaseHelper.getUserGender(
                                databaseHelper.userId
                            )
                        )

                    // Replaces the controller's whole state on every emission, so profile edits
                    // saved to the database show up whenever the disease list reloads.
                    fontController.state = UserInfoState(
                        profileState,
                        it.toDiseasesInfoStates()
                    )
                }
            }
        }

        viewModel.onCreate()
    }

    /**
     * Registered in a property initializer, so it exists before the activity starts, which
     * registerForActivityResult requires. It is shared by the profile edit launch and both disease
     * register launches.
     */
    private val profileEditLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->

        result?.also {
            // Any other result code, or a null result, leaves the screen unchanged.
            when (it.resultCode) {
                ProfileEditActivity.DEFAULT_CODE, ProfileEditActivity.LOGIN_FAILED_CODE -> {
                    viewModel.loadingEvent.value = false
                    viewModel.loadDiseasesInfo()
                }
                DiseasesRegisterActivity.DEFAULT_REQUEST_CODE -> {
                    viewModel.loadingEvent.value = false
                    viewModel.loadDiseasesInfo()
                }
            }
        }
    }

    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out in the view model before moving to the login screen.
        viewModel.logout()
        moveToLogin()
    }

    override fun onConfirm(from: CmnErrorDialog, s: String?) {
    }

    override fun onCancel(from: CmnErrorDialog) {
        // Cancelling the common error dialog retries loading the disease list.
        viewModel.loadDiseasesInfo()
    }

    companion object {
        const val DEFAULT_REQUEST_CODE = 0
    }
}
