/*
 * Shows a web page inside a WebView with a back toolbar and keeps a progress dialog up until the
 * page finishes or fails. onCreate reads the target URL from the intent. When the URL shares the
 * scheme and host of the base web origin, it appends platform parameters and the current account's
 * query string before loading; other URLs load unchanged. The WebViewClient decides where each
 * navigation goes: same-host links stay in the view, while other links go to an external viewer,
 * and some URLs close the activity. The progressDialog field is shared by onCreate and the client
 * callbacks, and each callback dismisses it and sets it to null.
 */
package jp.welvovan.karte.ui.activity

import android.content.Intent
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

import java.util.Locale

import id.ProgressDialogFragment

import com.google.android.gms.analytics.HitBuilders

import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.extensions.rootView
import jp.welvovan.karte.ui.fragment.BaseFragment

import util.ToastHelper

import jp.welvovan.karte.db.DatabaseHelper

class MapWebViewActivity : NetworkCheckActivity() {

    /**
     * Null means no dialog is showing, so a callback that runs after another has already dismissed
     * it does nothing.
     */
    var progressDialog: ProgressDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_webview)

        // If showing the dialog throws, the exception is swallowed and the page still loads
        // without a spinner.
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialogFragment(true)
                progressDialog?.message = getString(R.string.loading_message)
                progressDialog?.show(supportFragmentManager, "progress")
            }
        } catch (exception: Exception) {
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.also {
            it.title = ""
            it.setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back)

        // When the extra is absent, neither loadUrl branch below runs and no page is loaded.
        val url = intent.getStringExtra("setting_url")

        // WebViewの設定
        findViewById<WebView>(R.id.map_webview).apply {
            settings.javaScriptEnabled = true
            // LOAD_NO_CACHE makes every visit fetch fresh content from the network.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.defaultTextEncodingName = "UTF-8"
            // Together with useWideViewPort, the page is laid out at its own viewport width and
            // zoomed out to fit the screen.
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.domStorageEnabled = true

            isVerticalScrollBarEnabled = false
            setVerticalScrollbarOverlay(true)
            isHorizontalScrollBarEnabled = false
            setHorizontalScrollbarOverlay(true)

            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Both sides are lowercase, so the match ignores case, and reaching the
                    // dashboard page closes the activity. The literal must therefore stay
                    // lowercase.
                    if (url.lowercase(Locale.getDefault()) == String.format("%s%s", "https://web.example", "/user/#/dashboard")) {
                        finish()
                    }
                    // This also runs after finish(), so the dialog is dismissed in both cases.
                    try {
                        progressDialog?.dismiss()
                        progressDialog = null
                    } catch (exception: Exception) {
                    }
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    // Only main-frame failures dismiss the dialog. A failing image or script
                    // leaves it up until onPageFinished.
                    if (request.isForMainFrame) {
                        try {
                            progressDialog?.dismiss()
                            progressDialog = null
                        } catch (exception: Exception) {
                        }
                    }
                }

                override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) = Unit

                // Unlike onReceivedError, any HTTP error response dismisses the dialog, including
                // one for a subresource.
                override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                    try {
                        progressDialog?.dismiss()
                        progressDialog = null
                    } catch (exception: Exception) {
                    }
                }

                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    try {
                        progressDialog?.dismiss()
                        progressDialog = null
                    } catch (exception: Exception) {
                    }
                }

                // The checks run in order: error URL, "outside" scheme, exit URL, same host, then
                // everything else. Returning true keeps the WebView from loading the URL, and
                // super lets it load in place. For example, a link to another host opens through
                // ACTION_VIEW and the view stays on the current page.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Both tests are substring matches on the lowercased URL. A null request turns
                    // into the string "null", which matches neither.
                    if (request?.url.toString().lowercase(Locale.getDefault()).contains("https://web.example") &&
                            request?.url.toString().lowercase(Locale.getDefault()).contains(getString(R.string.literal_error))) {
                        // When rootView is null, no toast is shown, but the navigation is still
                        // blocked.
                        this@MapWebViewActivity.rootView?.also { ToastHelper.show(it) }
                        return true
                    }

                    try {
                        val uri = Uri.parse(request?.url.toString())
                        // The scheme is compared exactly, so links with this scheme are always
                        // handed to the system as a view intent.
                        if (uri.scheme == "outside") {
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                            return true
                        }
                        // This is an exact, case-sensitive comparison. A match closes the activity
                        // instead of loading the page.
                        if (request?.url.toString() == "https://atlas.example/top") {
                            finish()
                            return true
                        }
                        val baseUri = Uri.parse("https://web.example")
                        // The hosts are compared with ==, so case is not ignored here, unlike the
                        // check in onCreate.
                        if (uri.host == baseUri.host) {
                            return super.shouldOverrideUrlLoading(view, request)
                        }
                        // If no app can handle the URI, startActivity throws, and the catch falls
                        // through to super, which loads the URI in the WebView.
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            val requestHeaders = HashMap<String, String>()
            // Passed only with the initial loadUrl calls below. Navigations made later inside the
            // view do not carry this header.
            requestHeaders["Cookie"] = "[version: 0][name: _ga][value: GA1.2.613944693.1453950121][domain: web.example][path: /][expiry: null]"

            val helper = DatabaseHelper.getInstance(this@MapWebViewActivity)

            val baseUri = Uri.parse("https://web.example")
            val targetUri = url?.let { Uri.parse(it) }
            // Scheme and host are compared ignoring case, so a URL whose host is in uppercase
            // still gets the account query added.
            if (targetUri != null &&
                    targetUri.scheme.equals(baseUri.scheme, ignoreCase = true) &&
                    targetUri.host.equals(baseUri.host, ignoreCase = true)) {
                try {
                    val queryString = helper.getQueryString(helper.currentAccountId)
                    // The parts are joined as url + "?" + platform params + query string, with
                    // nothing between the last two.
                    val queryUrl = String.format("%s?%s%s", url, BaseFragment.getPlatformParams(), queryString)
                    loadUrl(queryUrl, requestHeaders)
                } catch (e: DatabaseAccessTokenNullException) {
                    e.printStackTrace()
                    progressDialog?.dismiss()
                    progressDialog = null
                }
            } else if (url != null) {
                loadUrl(url, requestHeaders)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button. super is still called and its
        // result returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A screen-view hit is sent, named by class name, each time the activity becomes visible.
     */
    override fun onStart() {
        super.onStart()
        (application as KarteApplication).telemetryClient.apply {
            setScreenName(MapWebViewActivity::class.java.name)
            send(HitBuilders.ScreenViewBuilder().build())
        }
    }
}
