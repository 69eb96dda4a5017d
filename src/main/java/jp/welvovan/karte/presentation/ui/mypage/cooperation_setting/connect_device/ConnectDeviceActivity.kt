/*
 * Shows a WebView that loads the URL passed in the launching intent, and closes itself when the
 * web flow signals that it is done. onCreate sets up the toolbar and the web settings, installs a
 * WebViewClient that watches each navigation and each finished page, then starts the first load
 * with an extra Cookie header. The activity finishes when a navigation reaches the callback scheme
 * and host, or when the dashboard URL finishes loading; errors only lower the loading indicator.
 * onStart reports a screen view each time the screen becomes visible.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.connect_device

import android.annotation.SuppressLint
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.MenuItem
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import com.google.android.gms.analytics.HitBuilders

import java.util.Locale

import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.ui.activity.NetworkCheckActivity

import util.ToastHelper

import databinding.ActivityConnectDeviceWebBinding

class ConnectDeviceActivity : NetworkCheckActivity() {

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    /**
     * Assigned by the data-binding inflation in onCreate; every WebView access goes through it, so
     * nothing may use it before setContentView runs.
     */
    private lateinit var binding: ActivityConnectDeviceWebBinding

    /**
     * Read lazily on first access, which is the loadUrl call at the end of onCreate. If the intent
     * lacks a non-null URL_KEY string, require throws IllegalArgumentException there.
     */
    private val url: String by lazy {
        val intent = intent
        require(intent.hasExtra("URL_KEY") && intent.getStringExtra("URL_KEY") != null) {
            "URL_KEY must not null"
        }
        intent.getStringExtra("URL_KEY")!!
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_connect_device_web)

        showLoading(false)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            it.title = ""
            it.setDisplayHomeAsUpEnabled(true)
        }
        // The cross replaces the up arrow, but tapping it still arrives in onOptionsItemSelected
        // as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.cross)

        binding.webViewOfConnectDevice.settings.javaScriptEnabled = true
        binding.webViewOfConnectDevice.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Default で UTF-8 指定を有効にする
        binding.webViewOfConnectDevice.settings.defaultTextEncodingName = "UTF-8"
        binding.webViewOfConnectDevice.settings.loadWithOverviewMode = true
        binding.webViewOfConnectDevice.settings.useWideViewPort = true
        binding.webViewOfConnectDevice.settings.domStorageEnabled = true

        binding.webViewOfConnectDevice.setVerticalScrollbarOverlay(true)
        binding.webViewOfConnectDevice.isVerticalScrollBarEnabled = false
        binding.webViewOfConnectDevice.setHorizontalScrollbarOverlay(true)
        binding.webViewOfConnectDevice.isHorizontalScrollBarEnabled = false

        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url: String = request.url.toString()
                if (url.lowercase(Locale.getDefault()).contains("https://portal.example") &&
                        request.url.toString().lowercase(Locale.getDefault()).contains(getString(R.string.literal_error))) {
                    findRootView()?.let {
                        ToastHelper.show(it)
                    }
                    return true
                } else {
                    // If parsing or a resource lookup throws, the stack trace is printed and
                    // control falls through to the default handling below.
                    try {
                        val uri = Uri.parse(request.url.toString())
                        val scheme = uri.scheme
                        val host = uri.host
                        return if (scheme == getString(R.string.mypage_cooperation_callback_scheme) &&
                                host == getString(R.string.mypage_cooperation_callback_host)) {
                            finish()
                            true
                        } else {
                            super.shouldOverrideUrlLoading(view, request)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val accountUrl: String = String.format("%s%s",
                        "https://portal.example",
                        "/user/#/dashboard"
                )
                if (url.lowercase(Locale.getDefault()) == accountUrl) {
                    finish()
                }
                // Runs whether or not finish was called, so the indicator is lowered on every
                // finished page.
                hideLoading()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only a failure of the top-level document lowers the indicator here, and failed
                // images or scripts leave that to onPageFinished.
                if (request.isForMainFrame) {
                    hideLoading()
                }
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                // Any HTTP error status lowers the indicator, even one for a sub-resource.
                hideLoading()
            }

            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {}

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                hideLoading()
            }
        }
        binding.webViewOfConnectDevice.webViewClient = webViewClient
        // The Cookie header is sent only with this first request, through the additional-headers
        // form of loadUrl.
        val extraHeaders : HashMap<String, String> = HashMap()
        extraHeaders["Cookie"] =
                "[version: 0][name: _ga][value: GA_CLIENT_ID_PLACEHOLDER][domain: portal.example][path: /][expiry: null]"
        binding.webViewOfConnectDevice.loadUrl(url, extraHeaders)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Triggers back navigation but still returns the superclass result rather than true.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    public override fun onStart() {
        super.onStart()
        (application as KarteApplication).telemetryClient.apply {
            setScreenName(ConnectDeviceActivity::class.java.name)
            send(HitBuilders.ScreenViewBuilder()
                    .build())
        }
    }
}
