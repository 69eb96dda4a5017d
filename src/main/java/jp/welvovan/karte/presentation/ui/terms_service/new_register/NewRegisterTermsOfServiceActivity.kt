/*
 * Shows a terms-of-service page in a WebView and reports whether the user consented. createIntent
 * packs two disclosure models and a terms type into extras. onCreate moves the models into the
 * view model, from the intent on first launch or from saved state after recreation, wires the
 * LiveData observers, then calls loadTerms. loadTerms checks connectivity, configures the WebView
 * and loads the group's term URI or a fixed default address. When consent completes, either a
 * RESULT_OK with a consent flag goes back to the caller or the primary clinic registration screen
 * opens, depending on whether a validate model was supplied.
 */
package jp.welvovan.karte.presentation.ui.terms_service.new_register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import di.AppComponentProvider
import jp.welvovan.karte.extensions.nonNullSerializableExtra
import databinding.ActivityTermsOfServiceBinding
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeEvent
import jp.welvovan.karte.extensions.rootView
import jp.welvovan.karte.extensions.setVisibility
import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.utils.NetworkUtils
import util.showSnackbar
import util.showToast

class NewRegisterTermsOfServiceActivity : BaseActivity() {

    /**
     * These keys are shared by createIntent, onCreate, onSaveInstanceState and the result Intent,
     * so renaming one changes the contract with callers.
     */
    companion object Launcher {
        private const val VALIDATE_DISCLOSURE_MODEL_KEY = "VALIDATE_DISCLOSURE_MODEL_KEY"
        private const val DISCLOSURE_MODEL_KEY = "DISCLOSURE_MODEL_KEY"
        private const val TERMS_OF_SERVICE_TYPE_KEY = "TERMS_OF_SERVICE_TYPE_KEY"

        /**
         * validateDisclosureModel may be null, and null selects the mode that returns a result and
         * shows vgTerms. termsOfServiceType must be present, because the lazy termsOfServiceType
         * property requires it.
         */
        fun createIntent(context: BaseActivity, validateDisclosureModel: ValidateDisclosureModel?, disclosureModel: DisclosureModel, termsOfServiceType: TermsOfServiceType): Intent {
            val intent = Intent(context, NewRegisterTermsOfServiceActivity::class.java)
            intent.putExtra(VALIDATE_DISCLOSURE_MODEL_KEY, validateDisclosureModel)
            intent.putExtra(DISCLOSURE_MODEL_KEY, disclosureModel)
            intent.putExtra(TERMS_OF_SERVICE_TYPE_KEY, termsOfServiceType)
            return intent
        }
    }

    /**
     * Nothing injects this here; onCreate assigns it from the app component, and that assignment
     * must happen before viewModel is first read.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: ActivityTermsOfServiceBinding

    /**
     * Lazy, so the factory assigned in onCreate exists before the ViewModelProvider needs it.
     */
    val viewModel: NewRegisterTermsOfServiceViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(NewRegisterTermsOfServiceViewModel::class.java)
    }
    /**
     * Read on first use in onResume, analytics or the result; a missing or null extra makes
     * require throw IllegalArgumentException. It is not saved in state, because the launching
     * intent is still available after recreation.
     */
    private val termsOfServiceType: TermsOfServiceType by lazy {
        require(intent.hasExtra(TERMS_OF_SERVICE_TYPE_KEY) && intent.getSerializableExtra(TERMS_OF_SERVICE_TYPE_KEY) != null) {
            "$TERMS_OF_SERVICE_TYPE_KEY must not null"
        }
        intent.getSerializableExtra(TERMS_OF_SERVICE_TYPE_KEY) as TermsOfServiceType
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadTerms() {
        // When offline, the WebView is left untouched and the reload button appears; the isLoading
        // observer hides the button again and retries.
        if (!NetworkUtils.isNetworkConnect(this)) {
            rootView?.showSnackbar()
            binding.btnReload.setVisibility(true)
            return
        }

        binding.wvTerms.apply {
            // Settings are reapplied on every call, and LOAD_NO_CACHE makes each load fetch the
            // page fresh.
            settings.apply {
                @Suppress("DEPRECATION")
                setJavaScriptEnabled(true)
                @Suppress("DEPRECATION")
                cacheMode = WebSettings.LOAD_NO_CACHE
                defaultTextEncodingName = "UTF-8"
                loadWithOverviewMode = true
                useWideViewPort = true
                @Suppress("DEPRECATION")
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            // A new client is set on every call and replaces the previous one.
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Hides the progress bar that was shown just before loadUrl.
                    binding.webViewProgressBar.setVisibility(false)
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    super.onReceivedError(view, request, error)
                    // Only main-frame failures show a dialog; a failed image or script is ignored.
                    if (request.isForMainFrame) {
                        if (!isFinishing) {
                            binding.webViewProgressBar.setVisibility(false)
                            // The tag lookup stops several errors from stacking duplicate dialogs,
                            // and the isFinishing check above avoids showing one on a closing
                            // activity.
                            if (supportFragmentManager.findFragmentByTag("AlertDialogFragment") == null) {
                                val fragment = AlertDialogFragment()
                                fragment.title = getString(R.string.dialog_cmn_error_title)
                                fragment.message = String.format(
                                    getString(R.string.dialog_cmn_web_load_error),
                                    getString(R.string.title_terms_of_service)
                                )
                                fragment.show(supportFragmentManager, "AlertDialogFragment")
                                // The listener is set after show, and none of its callbacks does
                                // anything, so the dialog only informs.
                                fragment.listener = object : AlertDialogFragment.AlertDialogFragmentListener {
                                    override fun onPositive() {}
                                    override fun onNegative() {}
                                    override fun onNeutral() {}
                                }
                            }
                        }
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // 電話・SMS・メール等のスキームは外部アプリで開く
                    val schemaUrl: String = request?.getUrl().toString()
                    // The prefix checks are case-sensitive, so "TEL:" stays in the WebView; `or`
                    // evaluates all six checks rather than stopping early.
                    if (schemaUrl.startsWith("tel:", false) or
                        schemaUrl.startsWith("sms:", false) or
                        schemaUrl.startsWith("smsto:", false) or
                        schemaUrl.startsWith("mailto:", false) or
                        schemaUrl.startsWith("mms:", false) or
                        schemaUrl.startsWith("mmsto:", false)
                    ) {
                        // Rebuilds the same string as schemaUrl from the request URL.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request?.url?.toString().toString()))
                        // If no app handles the scheme, the exception is caught and true is still
                        // returned, so nothing happens on screen.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                        return true
                    } else {
                        // Returning false lets the WebView load any other URL itself.
                        return false
                    }
                }

                // 認証要求には応答しない
                override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                }
            }

            // Shown here, then hidden by onPageFinished or by a main-frame error.
            binding.webViewProgressBar.setVisibility(true)
            // Uses group.termUri only when group is non-null and termUri is non-empty; for
            // example, a null group or a termUri of "" loads the fixed default address instead.
            val loadUrl: String = viewModel.disclosureModel.group.takeIf {
                it?.termUri != null && it?.termUri!!.isNotEmpty()
            }?.let {
                viewModel.disclosureModel.group?.termUri
            } ?: "https://company.example/terms/"
            loadUrl(loadUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any access to viewModel.
        viewModelFactory = AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_terms_of_service)
        // A null bundle means first launch, so the models come from the intent; otherwise they
        // come from onSaveInstanceState.
        if (savedInstanceState == null) {
            viewModel.validateDisclosureModel = intent?.getSerializableExtra(VALIDATE_DISCLOSURE_MODEL_KEY) as? ValidateDisclosureModel
            viewModel.disclosureModel = intent.nonNullSerializableExtra(DISCLOSURE_MODEL_KEY)
        } else {
            val other = savedInstanceState.getSerializable(VALIDATE_DISCLOSURE_MODEL_KEY) as? ValidateDisclosureModel
            viewModel.validateDisclosureModel = other
            // Cast without a safe operator, so missing saved state throws here.
            viewModel.disclosureModel = savedInstanceState.getSerializable(DISCLOSURE_MODEL_KEY) as DisclosureModel
        }
        // The binding title comes from the disclosure model's name, while the toolbar title below
        // is a fixed string.
        binding.title = viewModel.disclosureModel.name
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        // Lets the view model react to this activity's lifecycle events.
        lifecycle.addObserver(viewModel)

        viewModel.toolbarState.apply {
            titleColor.set(ContextCompat.getColor(this@NewRegisterTermsOfServiceActivity, R.color.gray50))
            title.set(getString(R.string.title_terms_of_service))
            navigationIconRes.set(R.drawable.ic_back)
            // Goes through the overridden onBackPressed, so the scale exit animation plays.
            onNavigationClick = {
                onBackPressed()
            }
        }

        // true shows the progress overlay and false hides it.
        viewModel.loadingEvent.observeEvent(this) {
            if (it) {
                showProgress(false)
            } else {
                hideProgress()
            }
        }
        viewModel.errorResId.observeEvent(this) {
            // Clears the loading state before the error string resource is shown as a toast.
            viewModel.loadingEvent.value = false
            showToast(getString(it))
        }
        viewModel.isValid.observeEvent(this) {
            // The consent button tracks isValid, and executePendingBindings applies the change
            // immediately instead of on the next frame.
            binding.btnConsent.isEnabled = it
            binding.executePendingBindings()
        }
        // Retry path: it still rechecks connectivity, because loadTerms alone would also show the
        // reload button again.
        viewModel.isLoading.observeEvent(this) {
            if (!NetworkUtils.isNetworkConnect(this)) {
                rootView?.showSnackbar()
                return@observeEvent
            }
            binding.btnReload.setVisibility(false)
            loadTerms()
        }
        // The activity closes first, then the back action is tracked, and only for FamilyDoctor.
        viewModel.isError.observeEvent(this) {
            onBackPressed()
            when (termsOfServiceType) {
                TermsOfServiceType.FamilyDoctor -> {
                    viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_TERMS_BACK)
                }
                else -> {}
            }
        }
        viewModel.consentCompleted.observeEvent(this) {
            // 同意結果を呼び出し元に返す
            if (viewModel.validateDisclosureModel == null) {
                // Only FamilyDoctor logs a register event; other types return a result without
                // analytics.
                when (termsOfServiceType) {
                    TermsOfServiceType.FamilyDoctor -> {
                        viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_TERMS_REGISTER)
                    }
                    else -> {}
                }
                // The caller reads "consent_request" and the type to learn which terms were
                // accepted.
                setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("consent_request", true)
                        .putExtra(TERMS_OF_SERVICE_TYPE_KEY, termsOfServiceType)
                )
                finish()
            }
            // 主治医登録画面へ遷移する
            else {
                // This activity is not finished, so it stays on the back stack behind the
                // registration screen.
                startActivity(Intent(this, RegisterPrimaryClinicActivity::class.java))
                overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit)
            }
        }

        // 利用規約の読み込み
        loadTerms()

        // vgTerms is made visible only in result-returning mode; otherwise it keeps its layout
        // default.
        if (viewModel.validateDisclosureModel == null) {
            binding.vgTerms.visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both models are saved so the recreation branch in onCreate can restore them.
        outState.putSerializable(VALIDATE_DISCLOSURE_MODEL_KEY, viewModel.validateDisclosureModel)
        outState.putSerializable(DISCLOSURE_MODEL_KEY, viewModel.disclosureModel)
    }

    override fun onResume() {
        super.onResume()
        // Screen views are tracked on every resume, only for None and FamilyDoctor.
        when (termsOfServiceType) {
            TermsOfServiceType.None -> {
                viewModel.trackScreen(this, FirebaseAnalyticsScreenType.TERMS_SERVICE)
            }
            TermsOfServiceType.FamilyDoctor -> {
                viewModel.trackScreen(this, FirebaseAnalyticsScreenType.MEDICAL_INSTITUTION_TERMS)
            }
            else -> {}
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // Replaces the default transition; toolbar navigation and isError also reach this method.
        overridePendingTransition(R.anim.scale_exit, R.anim.scale_out)
    }

}
