/*
 * Lets the user edit their profile. It reads a ProfileState from the launching intent and binds
 * it, together with the view model, to the layout. Pressing the register button checks the names,
 * height, weight, birth date and sex, then hands a new ProfileState to the view model's
 * registerProfile. The view model's loading, error, duplicate and saved-state events then drive
 * the progress indicator and the dialogs. The completion dialog's callback returns the saved state
 * as the activity result, and the auth error dialog's callback logs out and moves to login.
 */
package jp.welvovan.karte.presentation.ui.profile

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import jp.welvovan.karte.R
import ld.KeyboardUtils
import jp.welvovan.karte.extensions.rootView
import jp.welvovan.karte.extensions.setOnSafeClickListener
import jp.welvovan.karte.extensions.subscribe
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.mypage.user_info.ProfileState
import jp.welvovan.karte.presentation.ui.profile.dialog.ProfileEditCompleteDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import inputfilter.DecimalDigitsInputFilter
import util.ClearDataHelper
import util.Logger
import util.LogoutHelper
import util.ToastHelper
import di.AppComponentProvider
import common.IntentExtras
import org.threeten.bp.LocalDate
import analytics.AnalyticsTracker
import status.AppStatus
import databinding.ActivityProfileEditBinding as ProfileEditBinding
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.utils.NetworkUtils

class ProfileEditActivity : BaseActivity(),
    CmnErrorDialog.OnCmnErrorListener,
    ProfileEditCompleteDialog.OnProfileEditCompleteListener,
    AuthErrorDialog.OnAuthErrorListener {

    /**
     * Assigned in onCreate from the application component, and it must be set before viewModel is
     * first read, because the lazy delegate uses it at that moment.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var binding: ProfileEditBinding

    /**
     * Created on first access and scoped to this activity by ViewModelProvider, so the same
     * instance survives configuration changes.
     */
    private val viewModel: ProfileEditViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(ProfileEditViewModel::class.java)
    }
    /**
     * Cast from the intent extra under PROFILE_STATE_KEY on first access, which happens in
     * onCreate; a missing extra or one of another type throws there.
     */
    private val profileState: ProfileState by lazy {
        (IntentExtras.getExtra(intent, PROFILE_STATE_KEY) as ProfileState)
    }

    companion object {
        private const val PROFILE_STATE_KEY: String = "PROFILE_STATE_KEY"
        /**
         * Sent back with the edited state in onProfileEditComplete; DEFAULT_CODE exposes the same
         * value to callers.
         */
        private const val RESULT_CODE: Int = 100
        const val DEFAULT_CODE: Int = RESULT_CODE
        const val LOGIN_FAILED_CODE: Int = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModelFactory = AppComponentProvider[applicationContext].component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_edit)
        binding.viewModel = viewModel
        binding.profileState = profileState
        // With a lifecycle owner set, observable fields in the layout update the views while this
        // activity is active.
        binding.setLifecycleOwner(this)

        ProfileEditViewModelInitializer.initialize(viewModel)

        binding.height.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 1))
        binding.weight.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2))

        // The toolbar is configured through state held by the view model; its navigation click
        // calls finish without setting a result.
        with(viewModel.toolbarState) {
            backgroundColor.set(ContextCompat.getColor(this@ProfileEditActivity, R.color.karteColorPrimary))
            logo.set(R.drawable.logo_white)
            title.set(getString(R.string.profile_edit))
            onNavigationClick = ::finish
        }

        with(binding) {
                // Male and female act as a pair. Tapping the unselected one selects it and clears
                // the other, and tapping the selected one changes nothing; both can still be
                // unselected if neither was set beforehand.
                male.setOnClickListener {
                if (!male.isSelected) {
                    male.setSelected(true)
                    female.setSelected(false)
                }
            }
                female.setOnClickListener {
                if (!female.isSelected) {
                    female.setSelected(true)
                    male.setSelected(false)
                }
            }

                    // Every check runs before anything is sent, and each failed check appends to
                    // errorMessage. A non-empty message shows one error dialog and registration is
                    // skipped.
                    registerBtn.setOnSafeClickListener {

                KeyboardUtils.hideKeyboard(this@ProfileEditActivity)

                // バリデーションチェック
                var errorMessage = if (binding.lastName.text.toString().length == 0) "" else ""

                // Length is counted in code points, so a character stored as a surrogate pair
                // counts once; ten such characters give a text length of 20 but a count of 10,
                // which passes.
                if (binding.lastName.text.length > 0 && binding.lastName.text.toString().codePointCount(0, binding.lastName.text.toString().length) > 10) {
                    errorMessage += if (errorMessage.isNotEmpty()) "\n姓は10文字以内で入力してください" else ""
                }
                if (binding.firstName.text.length == 0) {
                    errorMessage += if (errorMessage.isNotEmpty()) "\n名前（名）は入力必須です" else ""
                }
                if (binding.firstName.text.length > 0 && binding.firstName.text.toString().codePointCount(0, binding.firstName.text.toString().length) > 10 ) {
                    errorMessage += if (errorMessage.isNotEmpty()) "\n名は10文字以内で入力してください" else ""
                }
                // Height must parse as a Float between 30 and 300 inclusive; 29.9 or 300.1 fail.
                if (binding.height.text.length == 0) {
                    errorMessage += if (errorMessage.isNotEmpty()) "\n身長は入力必須です" else ""
                } else if(binding.height.text.toString().toFloat() < 30 ||
                    binding.height.text.toString().toFloat() > 300 ) {
                    errorMessage += (if (errorMessage.isNotEmpty()) "" else "") + ""
                }
                // Weight only needs to be at least 1 once parsed as a Float; no upper bound is
                // checked here.
                if (binding.weight.text.length == 0) {
                    errorMessage += if (errorMessage.isNotEmpty()) "\n体重は入力必須です" else ""
                } else if(binding.weight.text.toString().toFloat() < 1 ) {
                    errorMessage += (if (errorMessage.isNotEmpty()) "" else "") + ""
                }
                // The birth date needs all three fields filled before it is assembled and checked
                // for validity and range.
                if (binding.year.text.length == 0 || binding.month.text.length == 0 || binding.day.text.length == 0) {
                    errorMessage += if (errorMessage.isNotEmpty()) "\n生年月日は入力必須です" else ""
                } else {
                    val inputYear = binding.year.text.toString().toInt()
                    val inputMonth = binding.month.text.toString().toInt()
                    val inputDay = binding.day.text.toString().toInt()
                    val inputDate = inputYear.toString() + "".format(inputMonth) + "".format(
                        inputDay)
                    val sdf: SimpleDateFormat = SimpleDateFormat("", Locale.getDefault()) // パターン
                    // With leniency off, SimpleDateFormat rejects out-of-range fields instead of
                    // rolling them over into the next month or year.
                    sdf.isLenient = false
                    var inputDateIsValid = false
                    try {
                        sdf.parse(inputDate)
                        inputDateIsValid = true
                    } catch (e: ParseException) {
                    }
                    if (!inputDateIsValid) {
                        errorMessage += if (errorMessage.isNotEmpty()) "\n生年月日の日付を見直してください" else ""
                    } else {
                        // Built only after the strict parse succeeded.
                        val selectedDate: LocalDate = LocalDate.of(inputYear, inputMonth, inputDay)
                        Logger.debug("### selectedDate:[" + selectedDate + "] LocalDate.now():[" + LocalDate.now() + "] ###")
                        // isAfter is strict, so today's date is accepted while tomorrow is
                        // rejected; year 1899 is rejected whatever the month and day.
                        if (inputYear < 1900 || selectedDate.isAfter(LocalDate.now())) {
                            errorMessage += if (errorMessage.isNotEmpty()) "\n生年月日は、1900年1月1日以上、現在年月日で入力してください" else ""
                        }
                    }
                }
                if (errorMessage.isNotEmpty()) {
                    CmnErrorDialog.show(supportFragmentManager, errorMessage, getString(R.string.ok), null)
                }
                if (errorMessage.isEmpty()) {
                    // Without a connection a toast is shown on the root view, and the handler
                    // returns before building any state, so nothing is sent.
                    if (!NetworkUtils.isNetworkConnect(this@ProfileEditActivity)) {
                        rootView?.let { View ->
                            ToastHelper.show(View)
                        }
                        return@setOnSafeClickListener
                    }
                    // Account type and user id are carried over from the incoming state, and only
                    // the editable fields come from the inputs. Sex is 1 when male is selected and
                    // 2 otherwise, which includes the case where neither button is selected.
                    val profileState = ProfileState(
                        this@ProfileEditActivity.profileState.accountType,
                        this@ProfileEditActivity.profileState.userId,
                        lastName.text.toString(),
                        firstName.text.toString(),
                        height.text.toString().toFloat(),
                        weight.text.toString().toFloat(),
                        year.text.toString() + "-" +
                            "".format(month.text.toString().toInt()) + "-" +
                            "".format(day.text.toString().toInt()),
                        if (!male.isSelected) 2 else 1)
                    viewModel.registerProfile(profileState)
                }
            }
        }

        // true shows the loading indicator and false hides it. Each handler below sets the event
        // to false before showing its dialog, so the indicator is closed first.
        viewModel.loadingEvent.subscribe(this) {
            when (it) {
                true -> showLoading(false)
                false -> hideLoading()
            }
        }

        // The dialog shown here reports back through onAuthError, which performs the logout.
        viewModel.duplicateEvent.subscribe(this) {
            Logger.error("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            viewModel.loadingEvent.value = false
            AuthErrorDialog.show(supportFragmentManager)
        }

        // Only String payloads are shown to the user; any other payload makes error() throw
        // IllegalStateException.
        viewModel.errorMessage.subscribe(this) {
            viewModel.loadingEvent.value = false
            when (it) {
                is String ->
                    CmnErrorDialog
                        .show(supportFragmentManager, it as String, getString(R.string.ok), null)
                else -> error("Illegal ArgumentError")
            }
        }

        // The saved state reaches the completion dialog through its arguments under the same key,
        // and the dialog answers through onProfileEditComplete.
        viewModel.profileState.subscribe(this) {
            viewModel.loadingEvent.value = false
            val supportFragmentManager = supportFragmentManager
            val dialog = ProfileEditCompleteDialog()
            val bundle = Bundle()
            bundle.putParcelable(PROFILE_STATE_KEY, it)
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "ProfileEditCompleteDialog")
        }

    }

    /**
     * Confirming or cancelling an error dialog leaves the screen as it is, so the user can correct
     * the input.
     */
    override fun onConfirm(from: CmnErrorDialog, message: String?) {
    }

    override fun onCancel(from: CmnErrorDialog) {
    }

    /**
     * The caller receives the saved state under PROFILE_STATE_KEY together with RESULT_CODE.
     */
    override fun onProfileEditComplete(from: ProfileEditCompleteDialog,
                                      profileState: ProfileState
    ) {
        val intent = Intent()
        intent.putExtra(PROFILE_STATE_KEY, profileState)
        setResult(RESULT_CODE, intent)
        finish()
    }

    /**
     * The order is: log a logout event map to analytics, clear local data if the database reports
     * a login, save the user id read after that clear, run the logout helper, mark the app as
     * logged out, then move to login.
     */
    override fun onAuthError(from: AuthErrorDialog) {
        val context = viewModel.context
        val database = DatabaseHelper.getInstance(context)
        val stateMap = HashMap<String, String>()
        stateMap["label"] = "logoutExecuted"
        // SimpleDateFormat without a locale formats with the default locale.
        val date =
            java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
        stateMap["date"] = date
        stateMap["versionName"] = "2.11.1"
        stateMap["versionCode"] = 120.toString()
        AnalyticsTracker.getInstance().log(stateMap.toString())

        // Clearing is skipped when the database already reports no login, but the logout steps
        // after it still run.
        if (database.isLoggedIn()) {
            ClearDataHelper.clear(context)
        }
        database.saveUserId(database.getUserId())
        LogoutHelper.execute(context)
        AppStatus.setLoggedIn(false)
        moveToLogin()
    }
}
