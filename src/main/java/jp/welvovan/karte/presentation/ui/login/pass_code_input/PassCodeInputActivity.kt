/*
 * Collects a four-character PIN through four one-character fields and sends it, with the username
 * held in the local database's registration data, to the session's PIN authentication. Text
 * watchers and key listeners chain the fields so typing moves focus forward and backspace moves it
 * back, while the register button tracks whether all four are filled. showLoading and hideLoading
 * bracket each request by raising a touch-blocking overlay and toggling the buttons, and
 * onBackPressed reads that overlay's visibility to ignore back while busy. Login tokens go into
 * the saved-state bundle and come back in onCreate, and onDestroy cancels every session call.
 */
package jp.welvovan.karte.presentation.ui.login.pass_code_input

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar

import java.lang.ref.WeakReference

import javax.inject.Inject

import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.constants.NewRegisterStatus
import jp.welvovan.karte.extensions.rootView
import jp.welvovan.karte.extensions.setOnSingleClickListener
import jp.welvovan.karte.models.LoginModel
import jp.welvovan.karte.models.RegistrationData
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import jp.welvovan.karte.presentation.ui.login.new_user_info_register.NewUserInfoRegisterActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.viewmodel.AuthSession
import jp.welvovan.karte.utils.NetworkUtils

import ld.KeyboardUtils
import util.ToastHelper

import di.AppComponentProvider

import com.google.android.gms.analytics.HitBuilders

import databinding.ActivityPassCodeInputBinding2

import jp.welvovan.karte.db.DatabaseHelper

class PassCodeInputActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: ActivityPassCodeInputBinding2
    /**
     * Holds the activity itself, assigned in onCreate, so click lambdas and the anonymous dialog
     * listener can pass it where a Context is needed.
     */
    lateinit var context: PassCodeInputActivity
    lateinit var db: DatabaseHelper
    /**
     * Read once in onCreate; its username is what the register button sends with the PIN.
     */
    lateinit var registrationData: RegistrationData
    /**
     * Lazy, and viewModelFactory is assigned by hand in onCreate, so nothing may touch viewModel
     * before that assignment or the lateinit factory throws.
     */
    val viewModel: PassCodeInputViewModel by lazy {
        ViewModelProvider(
            this,
            viewModelFactory
        ).get(PassCodeInputViewModel::class.java)
    }
    /**
     * Used as the length limit of every PIN field, so each holds one character; DigitTextWatcher
     * relies on this to move focus after each keystroke.
     */
    val maxCodeLength = 1
    /**
     * Created per activity instance, so its state does not survive recreation on its own;
     * onSaveInstanceState and the restore block in onCreate carry the tokens across.
     */
    val session = AuthSession()

    companion object {
        // The value 0 serves both as the selection index checked by BackspaceKeyListener and as
        // the flags argument to hideSoftInputFromWindow.
        private const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // DI設定
        viewModelFactory =
            AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_pass_code_input)
        binding.lifecycleOwner = this
        context = this

        db = DatabaseHelper.getInstance(applicationContext)
        registrationData = db.registrationData

        // onSaveInstanceState writes all four keys together, so the presence of the access token
        // key stands for the other three.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_ACCESS_TOKEN")) {
            session.loginModel.loginResponse = LoginModel.LoginResponse(
                savedInstanceState.getString("KEY_TOKEN_TYPE")!!,
                savedInstanceState.getString("KEY_ACCESS_TOKEN")!!,
                savedInstanceState.getInt("KEY_EXPIRES_IN"),
                savedInstanceState.getString("KEY_REFRESH_TOKEN")!!
            )
        }

        // Each listener gets this activity and is registered before any button is wired, so a
        // listener is in place before any request starts.
        session.userModel.pinAuthenticationListener = PinAuthenticationListener(this)
        session.loginModel.loginListener = LoginListener(this)
        session.userModel.userDataListener = UserDataListener(this)
        session.userModel.pinRequestListener = PinRequestListener(this)
        session.loginModel.logoutListener = LogoutListener(this)

        // Replaces any filters from the layout with a single length limit.
        binding.pinCodeInput1.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCodeLength))
        binding.pinCodeInput2.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCodeLength))
        binding.pinCodeInput3.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCodeLength))
        binding.pinCodeInput4.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCodeLength))

        // The content starts in front of the overlay; showLoading and hideLoading swap this order.
        binding.contentLayout.bringToFront()
        binding.progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(
                context,
                R.color.progress_circle
            ), PorterDuff.Mode.SRC_IN
        )

        // PINコード入力欄にフォーカスあててキーボードを表示させる.
        WeakReference(binding.pinCodeInput1).get()?.also { editText ->
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).also {
                // SHOW_IMPLICIT only asks for the keyboard; it does not move focus to the field.
                it.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        binding.btnRegister.setOnSingleClickListener {
            val inputCodeOne = binding.pinCodeInput1.text.toString()
            val inputCodeTwo = binding.pinCodeInput2.text.toString()
            val inputCodeThree = binding.pinCodeInput3.text.toString()
            val inputCodeFour = binding.pinCodeInput4.text.toString()

            // True only when all four fields are non-empty; for inputs "1", "2", "", "4" it is
            // false and a snackbar appears with no request.
            val b =
                !(TextUtils.isEmpty(inputCodeOne) || TextUtils.isEmpty(inputCodeTwo) || TextUtils.isEmpty(
                    inputCodeThree
                ) || TextUtils.isEmpty(inputCodeFour))
            if (!b) {
                rootView?.let {
                    Snackbar.make(
                        it, R.string.error_empty_pin, Snackbar.LENGTH_SHORT
                    ).show()
                }
                return@setOnSingleClickListener
            }

            // When NetworkUtils.isNetworkConnect(context) is false, only a toast is shown. This return happens before
            // showLoading, so no button is disabled and no request is made.
            if (!NetworkUtils.isNetworkConnect(context)) {
                rootView?.let { ToastHelper.showNetworkErrorToast(it) }
                return@setOnSingleClickListener
            }
            // Runs before the request so all three buttons are disabled and the overlay blocks
            // touches until hideLoading is called.
            showLoading()
            viewModel.trackerUseCase.trackEvent(FirebaseAnalyticsEventType.PASS_CODE_REGIST)
            // Joins the fields in order, so 1, 2, 3 and 4 give "1234"; it re-reads the fields,
            // which hold the same text checked above.
            val pinCode = "%s%s%s%s".format(
                binding.pinCodeInput1.text.toString(),
                binding.pinCodeInput2.text.toString(),
                binding.pinCodeInput3.text.toString(),
                binding.pinCodeInput4.text.toString()
            )
            session.userModel.authenticatePin(
                context,
                registrationData.username,
                pinCode
            )
        }

        // The reissue button disables itself before the dialog; nothing in this lambda turns it
        // back on, though hideLoading does.
        binding.btnCodeRequest.setOnSingleClickListener {
            if (!NetworkUtils.isNetworkConnect(context)) {
                rootView?.let { ToastHelper.showNetworkErrorToast(it) }
                return@setOnSingleClickListener
            }
            WeakReference(binding.btnCodeRequest).get()?.let {
                it.isEnabled = false
            }
            viewModel.trackerUseCase.trackEvent(FirebaseAnalyticsEventType.PASS_CODE_REISSUE)
            val dialog = AlertDialogFragment()
            dialog.title = getString(R.string.pin_reissue_dialog_title)
            dialog.message = getString(R.string.pin_reissue_dialog_message)
            dialog.positiveText = getString(R.string.material_dialog_yes_text)
            dialog.negativeText = getString(R.string.material_dialog_cancel_text)
            dialog.listener = ReissueDialogListener(this@PassCodeInputActivity)
            // Skips the dialog on a finishing activity; the button then stays disabled.
            if (!this@PassCodeInputActivity.isFinishing) {
                dialog.show(
                    supportFragmentManager,
                    AlertDialogFragment::class.java.simpleName
                )
            }
        }

        // Disabled until the exit dialog's negative button enables it again or hideLoading runs.
        binding.btnReturnToLogin.setOnSingleClickListener {
            WeakReference(binding.btnReturnToLogin).get()?.let {
                it.isEnabled = false
            }
            viewModel.trackerUseCase.trackEvent(FirebaseAnalyticsEventType.PASS_CODE_LOGIN)
            showExitDialog()
        }

        // Chains the fields forward; the last watcher has no next field and hides the keyboard
        // instead.
        binding.pinCodeInput1.addTextChangedListener(DigitTextWatcher(binding.pinCodeInput2))
        binding.pinCodeInput2.addTextChangedListener(DigitTextWatcher(binding.pinCodeInput3))
        binding.pinCodeInput3.addTextChangedListener(DigitTextWatcher(binding.pinCodeInput4))
        binding.pinCodeInput4.addTextChangedListener(DigitTextWatcher(null))

        // The first field has no previous field, so its listener never acts.
        binding.pinCodeInput1.setOnKeyListener(BackspaceKeyListener(null))
        binding.pinCodeInput2.setOnKeyListener(BackspaceKeyListener(binding.pinCodeInput1))
        binding.pinCodeInput3.setOnKeyListener(BackspaceKeyListener(binding.pinCodeInput2))
        binding.pinCodeInput4.setOnKeyListener(BackspaceKeyListener(binding.pinCodeInput3))
    }

    /**
     * Cancels the login, logout, user data, PIN request and PIN authentication calls on the
     * session.
     */
    override fun onDestroy() {
        super.onDestroy()
        session.loginModel.cancelLogin()
        session.loginModel.cancelLogout()
        session.userModel.cancelUserDataCall()
        session.userModel.cancelPinRequestCall()
        session.userModel.cancelPinAuthenticationCall()
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackerUseCase.trackScreen(this, FirebaseAnalyticsScreenType.PASS_CODE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves nothing without an access token, so a recreated screen then starts with no login
        // response restored.
        if (session.loginModel.hasAccessToken()) {
            outState.putString(
                "KEY_TOKEN_TYPE",
                session.loginModel.loginResponse.token_type
            )
            outState.putString(
                "KEY_ACCESS_TOKEN",
                session.loginModel.loginResponse.access_token
            )
            outState.putInt("KEY_EXPIRES_IN", session.loginModel.loginResponse.expires_in!!)
            outState.putString(
                "KEY_REFRESH_TOKEN",
                session.loginModel.loginResponse.refresh_token
            )
        }
    }

    /**
     * Sends a screen view to the application's telemetry client on each start, separate from the
     * screen tracking in onResume.
     */
    override fun onStart() {
        super.onStart()

        val telemetryClient = (application as KarteApplication).telemetryClient
        telemetryClient.setScreenName(PassCodeInputActivity::class.java.name)
        telemetryClient.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * Back is ignored only while both the overlay and the progress bar are visible, which is the
     * state showLoading sets.
     */
    override fun onBackPressed() {
        // 処理中は何もしない
        if (!(binding.loadingOverlay.visibility == View.VISIBLE
                    && binding.progressBar.visibility == View.VISIBLE)
        ) {
            showExitDialog()
        }
    }

    /**
     * Called on every text change and from hideLoading, so the register button stays enabled only
     * while all four fields hold a character.
     */
    fun updateRegisterButtonState() {
        val inputCodeOne = binding.pinCodeInput1.text.toString()
        val inputCodeTwo = binding.pinCodeInput2.text.toString()
        val inputCodeThree = binding.pinCodeInput3.text.toString()
        val inputCodeFour = binding.pinCodeInput4.text.toString()

        val b =
            !(TextUtils.isEmpty(inputCodeOne) || TextUtils.isEmpty(inputCodeTwo) || TextUtils.isEmpty(
                inputCodeThree
            ) || TextUtils.isEmpty(inputCodeFour))
        binding.btnRegister.isEnabled = b
    }

    /**
     * Hides the keyboard, puts the overlay over the content, disables the three buttons and
     * installs a touch-blocking listener on the overlay.
     */
    fun showLoading() {
        KeyboardUtils.hide(this)
        binding.loadingOverlay.visibility = View.VISIBLE
        binding.progressBar.visibility = View.VISIBLE
        binding.loadingOverlay.bringToFront()
        WeakReference(binding.btnRegister).get()?.isEnabled = false
        WeakReference(binding.btnCodeRequest).get()?.isEnabled = false
        WeakReference(binding.btnReturnToLogin).get()?.isEnabled = false
        binding.loadingOverlay.setOnTouchListener(TouchBlockingListener())
    }

    /**
     * The register button is recomputed from the fields instead of simply enabled, so it stays off
     * if a field is still empty.
     */
    override fun hideLoading() {
        binding.loadingOverlay.visibility = View.INVISIBLE
        binding.progressBar.visibility = View.INVISIBLE
        binding.contentLayout.bringToFront()
        updateRegisterButtonState()
        WeakReference(binding.btnCodeRequest).get()?.isEnabled = true
        WeakReference(binding.btnReturnToLogin).get()?.isEnabled = true
        binding.loadingOverlay.setOnTouchListener(TouchPassthroughListener())
    }

    /**
     * Needs both the login response and the user data response already filled, since it reads
     * tokens from one and profile fields from the other.
     */
    fun saveUserAndNavigateToRegister() {
        // Stores the user with the NowNewUserInformationRegistration status plus tokens and
        // profile fields; the false at the end is passed as given.
        db.saveUser(
            NewRegisterStatus.NowNewUserInformationRegistration.rawValue,
            null,
            null,
            session.loginModel.loginResponse.token_type,
            session.loginModel.loginResponse.access_token,
            session.loginModel.loginResponse.expires_in,
            session.loginModel.loginResponse.refresh_token,
            session.userModel.userDataResponse.id,
            session.userModel.userDataResponse.height,
            session.userModel.userDataResponse.weight,
            session.userModel.userDataResponse.recorded_at,
            session.userModel.userDataResponse.cooperated_at,
            session.userModel.userDataResponse.user.welvovan_user_id,
            session.userModel.userDataResponse.user.email,
            session.userModel.userDataResponse.user.phoneno,
            session.userModel.userDataResponse.user.name_family,
            session.userModel.userDataResponse.user.name_given,
            session.userModel.userDataResponse.user.birthday,
            session.userModel.userDataResponse.user.sex,
            session.userModel.userDataResponse.user.created_at,
            session.userModel.userDataResponse.user.updated_at,
            false
        )

        // This activity is not finished here, so it stays under the registration screen in the
        // back stack.
        startActivity(
            Intent(
                this,
                NewUserInfoRegisterActivity::class.java
            )
        )
        overridePendingTransition(R.anim.fade_in, R.anim.hold)
    }

    /**
     * Clears stored user data before leaving; the CLEAR_TASK and NEW_TASK flags drop the whole
     * task, so back cannot return here.
     */
    fun navigateToLoginTop() {
        db.clearUserData()
        val intent = Intent(
            context,
            LoginTopActivity::class.java
        )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.none, R.anim.fade_out)
    }

    /**
     * Called from the return-to-login button and from onBackPressed; only the button path disabled
     * a button beforehand.
     */
    fun showExitDialog() {
        val dialog = AlertDialogFragment()
        dialog.message = getString(R.string.auto_exit_confirmation_dialog_message)
        dialog.positiveText = getString(R.string.material_dialog_ok_text)
        dialog.negativeText = getString(R.string.material_dialog_cancel_text)
        dialog.listener = object : AlertDialogFragment.AlertDialogFragmentListener {
            // With an access token, logout runs only when NetworkUtils.isNetworkConnect(context) is true. Otherwise the
            // screen goes straight to the login top. Without a token there is nothing to log out.
            override fun onPositive() {
                if (session.loginModel.hasAccessToken()) {
                    if (!NetworkUtils.isNetworkConnect(context)) {
                        navigateToLoginTop()
                    } else {
                        // Loading is shown before logout so the buttons and back stay blocked
                        // while the request is out.
                        showLoading()
                        session.loginModel.logout(
                            context,
                            session.loginModel.loginResponse.access_token,
                        )
                    }
                } else {
                    navigateToLoginTop()
                }
            }

            // Re-enables the return button disabled by its click handler; when opened by back,
            // that button was already enabled.
            override fun onNegative() {
                WeakReference(binding.btnReturnToLogin).get()?.isEnabled = true
            }

            override fun onNeutral() {}
        }
        if (!this@PassCodeInputActivity.isFinishing) {
            dialog.show(
                supportFragmentManager,
                AlertDialogFragment::class.java.simpleName
            )
        }
    }

    /**
     * On any non-empty text, focus moves to nextField; on the last field the keyboard is hidden
     * from the currently focused view. Deletions still refresh the register button.
     */
    private inner class DigitTextWatcher(private val nextField: EditText?) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (!TextUtils.isEmpty(s)) {
                if (nextField != null) {
                    WeakReference(nextField).get()?.requestFocus()
                } else {
                    this@PassCodeInputActivity.window.setSoftInputMode(7)
                    WeakReference(
                        (getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager)
                    ).get()?.let { manager ->
                        this@PassCodeInputActivity.currentFocus?.let {
                            manager.hideSoftInputFromWindow(it.windowToken, DEFAULT_INDEX)
                        }
                    }
                }
            }
            updateRegisterButtonState()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Not an inner class, so it only acts on the fields it is given. It returns false, so the
     * field still handles the key itself.
     */
    private class BackspaceKeyListener(private val previousField: EditText?) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (previousField != null && v is EditText && keyCode == KeyEvent.KEYCODE_DEL) {
                    // Acts when the field is empty or the cursor is at position 0; with fields
                    // "1", "2", "" and focus in the third, DEL clears "2" and moves focus to the
                    // second field.
                    if (TextUtils.isEmpty(v.text.toString()) || v.selectionStart == DEFAULT_INDEX) {
                        WeakReference(previousField).get()?.let {
                            it.text.clear()
                            it.requestFocus()
                        }
                    }
                }
            }
            return false
        }
    }
}
