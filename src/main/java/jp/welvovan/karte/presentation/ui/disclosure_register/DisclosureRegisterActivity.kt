/*
 * Collects a disclosure code typed into four three-character fields and reacts to view model
 * events by moving to the next screen. onCreate first sets up the binding and the view model. It
 * then gives each field a FieldTextWatcher and a BackspaceKeyListener, so focus moves forward when
 * a field fills and back on delete, and submit is enabled only when all four fields are full.
 * LiveData observers handle the rest: a request event checks the network and asks for the
 * disclosure group, a result opens the terms screen, a skip event opens clinic registration, and
 * another event clears the session and returns to login. createValidateModel reads the fields each
 * time it is called, so the request and the next screen each get the text present at that moment.
 */
package jp.welvovan.karte.presentation.ui.disclosure_register

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.widget.EditText
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.extensions.observeLiveData
import ld.KeyboardUtils
import jp.welvovan.karte.utils.NetworkUtils
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicActivity
import jp.welvovan.karte.presentation.ui.terms_service.new_register.NewRegisterTermsOfServiceActivity
import jp.welvovan.karte.presentation.ui.terms_service.new_register.TermsOfServiceType

import util.ToastHelper

import di.AppComponentProvider

import databinding.ActivityDisclosureRegisterBinding

import jp.welvovan.karte.db.DatabaseHelper


class DisclosureRegisterActivity : BaseActivity() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created on first access, which must happen after viewModelFactory is assigned in onCreate;
     * reading it earlier would throw because the lateinit factory is still unset.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(DisclosureRegisterViewModel::class.java)
    }

    lateinit var binding: ActivityDisclosureRegisterBinding

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before binding.viewModel is set below, because that line is the first access of
        // the lazy viewModel.
        viewModelFactory = AppComponentProvider.get(applicationContext).component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_disclosure_register)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        bindViewModel(viewModel)

        viewModel.toolbarState.apply {
            backgroundColor.set(ContextCompat.getColor(this@DisclosureRegisterActivity, R.color.toolbar_default))
            title.set(getString(R.string.menu_portal_disclosure))
            navigationIcon.set(R.drawable.ic_back)
            onNavigationClick = { finish() }
        }

        // Each field takes at most three characters; the watchers treat length 3 both as the full
        // state and as the trigger to advance focus.
        binding.digit1.filters = arrayOf(InputFilter.LengthFilter(3))
        binding.digit2.filters = arrayOf(InputFilter.LengthFilter(3))
        binding.digit3.filters = arrayOf(InputFilter.LengthFilter(3))
        binding.digit4.filters = arrayOf(InputFilter.LengthFilter(3))

        // Each watcher is given the field to focus next; the last one gets null, which makes it
        // hide the keyboard instead of moving focus.
        binding.digit1.addTextChangedListener(FieldTextWatcher(binding.digit2))
        binding.digit2.addTextChangedListener(FieldTextWatcher(binding.digit3))
        binding.digit3.addTextChangedListener(FieldTextWatcher(binding.digit4))
        binding.digit4.addTextChangedListener(FieldTextWatcher(null))

        // Each listener is given the field before it; the first field gets null, so backspace
        // there only does the normal delete.
        binding.digit1.setOnKeyListener(BackspaceKeyListener(null))
        binding.digit2.setOnKeyListener(BackspaceKeyListener(binding.digit1))
        binding.digit3.setOnKeyListener(BackspaceKeyListener(binding.digit2))
        binding.digit4.setOnKeyListener(BackspaceKeyListener(binding.digit3))

        viewModel.loadingEvent.observeLiveData(this) {
            if (it) {
                showLoading(false)
            } else {
                hideLoading()
            }
        }

        // Loading is turned off before the message is shown, so the loading indicator does not
        // stay up after a failure.
        viewModel.errorResId.observeLiveData(this) {
            viewModel.loadingEvent.value = false
            ToastHelper.show(this, getString(it))
        }

        // The keyboard is hidden first; with no network only a snackbar is shown, and neither the
        // tracking event nor the request is sent.
        viewModel.isLoading.observeLiveData(this) {

            KeyboardUtils.hideKeyboard(this)

            if (!NetworkUtils.isNetworkConnect(this)) {
                findRootView(this)?.let { view ->
                    ToastHelper.showSnackbar(
                        view
                    )
                }
                return@observeLiveData
            }

            viewModel.trackerUseCase.trackEvent(FirebaseAnalyticsEventType.INFO_DISCLOSURE_REGIST)
            viewModel.getDisclosureGroup(createValidateModel())
        }

        // The model is rebuilt from the fields' text when the result arrives rather than reused
        // from the request, and it is passed on together with the received disclosure model.
        viewModel.disclosureModel.observeLiveData(this) {
            viewModel.loadingEvent.value = false
            startActivity(NewRegisterTermsOfServiceActivity.Launcher.createIntent(this, createValidateModel(), it, TermsOfServiceType.None))
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        // Skip path: sends its own tracking event and opens clinic registration without building a
        // validate model.
        viewModel.isSubmitted.observeLiveData(this) {
            viewModel.trackerUseCase.trackEvent(FirebaseAnalyticsEventType.INFO_DISCLOSURE_SKIP)

            val intent = Intent(this, RegisterPrimaryClinicActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        viewModel.isValid.observeLiveData(this) {

            // Cookies are removed only when a web session exists, but the stored session is
            // cleared in every case before login is opened.
            val appUtil = DatabaseHelper.getInstance(this)
            if (appUtil.hasWebSession()) {
                CookieManager.getInstance().removeAllCookies(null)
            }
            appUtil.clearSession(appUtil.getSession())

            // Login is started in a new task with the existing task cleared, so back cannot return
            // to this screen.
            val intent = Intent(this, LoginTopActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning from the screens opened here records the screen
        // again.
        viewModel.trackerUseCase.trackScreen(this,
            FirebaseAnalyticsScreenType.INFO_DISCLOSURE
        )
    }

    private fun createValidateModel(): ValidateDisclosureModel {
        val a = binding.digit1.text.toString()
        val b = binding.digit2.text.toString()
        val c = binding.digit3.text.toString()
        val d = binding.digit4.text.toString()

        // The four parts are joined with no separator, e.g. "123", "456", "789", "012" gives
        // "123456789012"; the parts are also kept separately in the model.
        val code = "$a$b$c$d"

        return ValidateDisclosureModel(a, b, c, d, code)
    }

    // Moves focus on once three digits are entered and enables submit when all fields are full
    inner class FieldTextWatcher(private val nextField: EditText?) : TextWatcher {
        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {}

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {

            // Example: typing the third character in digit2 moves focus to digit3, while filling
            // digit4 hides the keyboard instead because its nextField is null.
            if (!TextUtils.isEmpty(s) && s.length == 3) {
                if (nextField != null) {
                    nextField.requestFocus()
                } else {
                    window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    )
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    if (currentFocus != null) {
                        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    }
                }
            }

            // Recomputed after every change in any field, since every field has a watcher; e.g.
            // lengths 3, 3, 3, 2 keep submit disabled.
            val a = binding.digit1.text.toString()
            val b = binding.digit2.text.toString()
            val c = binding.digit3.text.toString()
            val d = binding.digit4.text.toString()

            binding.submitButton.isEnabled =
                a.length == 3 && b.length == 3 && c.length == 3 && d.length == 3
        }
    }

    // On backspace at the start of a field, clears the previous field and moves focus to it
    inner class BackspaceKeyListener(private val previousField: EditText?) :
        View.OnKeyListener {

        override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
            // Only key-down is handled, so one press acts once rather than on both down and up.
            if (event?.action == KeyEvent.ACTION_DOWN) {
                previousField?.let {
                    if (view is EditText && keyCode == KeyEvent.KEYCODE_DEL) {
                        val editView = view as EditText
                        // Fires when this field is empty or the cursor is at its start; the whole
                        // previous field is cleared, not just its last character.
                        if (TextUtils.isEmpty(editView.text.toString()) || editView.selectionStart == 0) {
                            previousField.text?.clear()
                            previousField.requestFocus()
                        }
                    }
                }
            }

            // The event is never consumed, so the EditText still runs its own delete handling
            // after this listener.
            return false
        }

    }
}
