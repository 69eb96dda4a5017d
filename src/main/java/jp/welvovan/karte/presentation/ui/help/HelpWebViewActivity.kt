/*
 * Shows a help page in a WebView whose address comes from the launching intent or, after
 * recreation, from saved state, under a toolbar driven by HelpViewModel. onCreate must set
 * viewModelFactory before the lazy viewModel is first read, then binds the layout, configures the
 * WebView and its client, and loads the page with an extra Cookie header. The client hides
 * progress when a page finishes or fails, shows an error dialog for main-frame and SSL errors, and
 * cancels navigation off the one allowed https host. onStart reports a screen view.
 */
package jp.welvovan.karte.presentation.ui.help

import android.net.http.SslError
import android.os.Bundle
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.analytics.HitBuilders
import databinding.ActivityHelpWebviewBinding
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.currentFocusView
import jp.welvovan.karte.ui.activity.NetworkCheckActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import util.Logger
import util.ToastHelper

class HelpWebViewActivity : NetworkCheckActivity() {

    companion object {
        const val NO_FLAGS = 0

        @JvmStatic
        fun showErrorDialog(activity: HelpWebViewActivity) {
            AlertDialogFragment().apply {
                title = activity.getString(R.string.cm_error_title)
                message = activity.getString(R.string.cm_connect_server_fail_message)
            }.show(activity.supportFragmentManager, AlertDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Also set by hand in onCreate, and that assignment is what fills it before viewModel is first
     * read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: ActivityHelpWebviewBinding
    /**
     * First read at the binding.viewModel assignment, after the factory is set; reading it earlier
     * would fail on the unset lateinit factory.
     */
    private val viewModel: HelpViewModel by lazy {
        ViewModelProvider(
            this,
            viewModelFactory,
        ).get(HelpViewModel::class.java)
    }

    /**
     * Holds the page address loaded into the WebView; onSaveInstanceState keeps it across
     * recreation.
     */
    private lateinit var imageUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelFactory =
            AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_help_webview)
        binding.viewModel = viewModel

        imageUrl = if (savedInstanceState == null) {
            // On a fresh launch a missing or null extra throws IllegalArgumentException with the
            // message below.
            require(
                intent.hasExtra("IMAGE_URL_KEY") && intent.getStringExtra(
                    "IMAGE_URL_KEY"
                ) != null
            ) {
                "IMAGE_URL_KEY must not null"
            }
            intent.getStringExtra("IMAGE_URL_KEY")!!
        } else {
            // When nothing was saved under the key, the default gives an empty string.
            savedInstanceState.getString("IMAGE_URL_KEY", "")
        }

        viewModel.toolbarState.apply {
            navigationColor.set(ContextCompat.getColor(this@HelpWebViewActivity, R.color.white))
            navigationIcon.set(R.drawable.ic_close_white_48)
            title.set(getString(R.string.utils_help_title))
            // The toolbar's navigation button closes the screen.
            onNavigationClick = { finish() }
        }

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.defaultTextEncodingName = "UTF-8"
        // Overview mode with a wide viewport fits the page to the screen width.
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.setVerticalScrollbarOverlay(true)
        // Both scrollbars are turned off, so the page scrolls without visible bars.
        binding.webView.isVerticalScrollBarEnabled = false
        binding.webView.setHorizontalScrollbarOverlay(true)
        binding.webView.isHorizontalScrollBarEnabled = false
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Also runs after failed loads, so hideProgress can be called twice for one page.
                hideProgress()
            }

            override fun onReceivedError(
                view: WebView, request: WebResourceRequest, error: WebResourceError,
            ) {
                // Only main-frame failures raise the dialog; a broken image or script inside the
                // page is ignored.
                if (request.isForMainFrame) {
                    Logger.log("### onReceivedError M errorCode:[${error.errorCode}] description:[${error.description}] ###")
                    hideProgress()
                    showErrorDialog(this@HelpWebViewActivity)
                }
            }

            override fun onReceivedHttpError(
                view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse,
            ) {
                // An HTTP error status only stops the progress; the server's error page stays
                // visible with no dialog.
                hideProgress()
            }

            override fun onReceivedSslError(
                view: WebView, handler: SslErrorHandler, error: SslError,
            ) {
                Logger.log("### onReceivedSslError error ###")
                // Handled like a main-frame error: log, stop progress, show the same dialog.
                hideProgress()
                showErrorDialog(this@HelpWebViewActivity)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest?,
            ): Boolean {
                // The scheme must be https and the host must be the site itself. A null request
                // is blocked.
                val isTarget =
                    request?.url?.let {
                        it.scheme.equals("https", ignoreCase = true) &&
                            it.host.equals("app.example", ignoreCase = true)
                    } ?: false
                return if (!isTarget) {
                    // Links outside the site are not opened
                    currentFocusView(this@HelpWebViewActivity)
                        ?.let { ToastHelper.hideKeyboard(it) }
                    // Returning true tells the WebView the load was handled, so the page stays
                    // where it is.
                    true
                } else {
                    // The base class returns false, so the WebView loads the link itself.
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView,
                handler: HttpAuthHandler,
                host: String,
                realm: String,
            ) {
            }
        }
        // Called before the first load starts.
        setupWindow()

        // These headers go with this first request only; links followed inside the WebView do not
        // carry them.
        val headers = HashMap<String, String>()
        // The literal is sent unchanged as the Cookie header value.
        headers["Cookie"] = "[version: 0][name: _ga][value: GA_CLIENT_ID][domain: app.example][path: /][expiry: null]"
        binding.webView.loadUrl(imageUrl, headers)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Gives the restore branch in onCreate the same address back.
        outState.putString("IMAGE_URL_KEY", imageUrl)
    }

    override fun onStart() {
        super.onStart()
        // The cast throws ClassCastException if the application is not a KarteApplication.
        val tracker = (application as KarteApplication).telemetryClient
        tracker.setScreenName(HelpWebViewActivity::class.java.name)
        // onStart runs each time the screen becomes visible again, so returning to it sends
        // another screen view.
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }
}
