/*
 * Loads a settings-related page, whose URL comes from the "setting_url" extra, in a WebView, and
 * titles the toolbar from the string resource ID in "setting_url_literal". onCreate shows a
 * progress dialog, sets up the toolbar and title, and configures the WebView and its client. It
 * then appends platform and auth query parameters to the URL and loads it with an extra Cookie
 * header. The client closes the shared progress dialog when a page finishes or a load fails. It
 * sends links for another host, or with the "outside" scheme, to an external viewer, and finishes
 * the activity when the dashboard page is reached. Back and Up first walk the WebView history.
 */
package jp.welvovan.karte.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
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
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import id.ProgressDialogFragment
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.ui.fragment.BaseFragment
import util.Logger
import util.ToastHelper
import analytics.AnalyticsTracker
import databinding.ActivityWebViewBinding
import jp.welvovan.karte.db.DatabaseHelper
import com.google.android.gms.analytics.HitBuilders

/**
 * 設定関連のURLを表示するwebview画面：規約、プライバシーポリシー etc
 */
class SettingWebViewActivity : NetworkCheckActivity() {
    /**
     * Non-null only while the loading dialog is showing. It is set in onCreate and cleared by
     * dismissProgressDialog.
     */
    private var progressDialog: ProgressDialogFragment? = null

    private lateinit var binding: ActivityWebViewBinding

    /**
     * Several client callbacks may call this for the same page. Clearing the field after the first
     * dismiss makes every later call a no-op, and any exception from dismiss is printed and
     * ignored.
     */
    private fun dismissProgressDialog() {
        try {
            progressDialog?.let {
                it.dismiss()
                progressDialog = null
            }
        } catch (ise: Exception) {
            ise.printStackTrace()
        }
    }

    /**
     * Steps back through pages inside the WebView first, and only closes the activity when there
     * is no history left.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view)

        try {
            // A dialog is created only when none exists, and a failure to show it is swallowed so
            // the page still loads.
            if (progressDialog == null) {
                progressDialog = ProgressDialogFragment(true)
                progressDialog?.let {
                    it.message = getString(R.string.message_loading)
                    it.show(supportFragmentManager, "progress")
                }
            }
        } catch (e: Exception) {
            // ダイアログ表示処理はエラーが出ることがある
        }

        // ツールバーの設定
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.title = ""
            it.setDisplayHomeAsUpEnabled(true)
        }
        // ナビゲーションアイコンを更新
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left)

        // タイトルスタイルを除去し引数でビルドしたタイトルに適用させる
        val url = intent.getStringExtra("setting_url")
        // Holds 0 when the extra is absent. That matches no branch below, so the toolbar title
        // stays as set.
        val urlTitle = intent.getIntExtra("setting_url_literal", 0)
        // Relies on the toolbar's first child being a TextView, which is then restyled in place of
        // the normal title.
        val title = toolbar.getChildAt(0) as TextView

        // Maps each settings string resource to its toolbar-specific title. Any other ID leaves
        // the title untouched.
        when (urlTitle) {
            R.string.setting_privacy_policy -> TextViewStyler.applyStyle(
                this,
                title,
                R.string.actionbar_setting_privacy_policy
            )
            R.string.setting_terms_and_conditions -> TextViewStyler.applyStyle(
                this,
                title,
                R.string.actionbar_setting_terms_and_conditions
            )
            R.string.register_agreement_title_next -> TextViewStyler.applyStyle(
                this,
                title,
                R.string.actionbar_register_agreement_title_next
            )
            R.string.setting_karte_personal_master_copy -> TextViewStyler.applyStyle(
                this,
                title,
                R.string.actionbar_setting_karte_personal_master_copy
            )
            R.string.setting_karte_personal_master_about -> TextViewStyler.applyStyle(
                this,
                title,
                R.string.actionbar_setting_karte_personal_master_about
            )
            R.string.setting_specific_attendant_insurer_confirm -> TextViewStyler.applyStyle(
                this,
                title,
                R.string.actionbar_setting_specific_attendant_insurer_confirm
            )
        }

        // Pages run scripts and use DOM storage, and LOAD_NO_CACHE makes every load go to the
        // network.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.defaultTextEncodingName = "UTF-8"
        // Together with useWideViewPort, the page is laid out at its own viewport width and zoomed
        // out to fit the screen.
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.setSupportMultipleWindows(true)

        // スクロールバーはオーバーレイ
        binding.webView.setVerticalScrollbarOverlay(true)
        // スクロールバーは非表示
        binding.webView.isVerticalScrollBarEnabled = false
        // スクロールバーはオーバーレイ
        binding.webView.setHorizontalScrollbarOverlay(true)
        // スクロールバーは非表示
        binding.webView.isHorizontalScrollBarEnabled = false
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpAuthRequest(
                view: WebView,
                handler: HttpAuthHandler,
                host: String,
                realm: String
            ) {
                // 認証要求には何も応答しない
            }

            // Logs one line to the analytics tracker: a map with today's date, fixed version
            // fields, the failing URL under both "error" and "URL", and the screen title string.
            // It then closes the loading dialog.
            override fun onReceivedSslError(
                webview: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                val param = HashMap<String, String>()
                param["label"] = "SettingWebViewActivity#onReceivedSslError"
                param["date"] = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                    Date()
                )
                param["versionName"] = "2.11.1"
                param["versionCode"] = 120.toString()
                param["error"] = error.url
                param["URL"] = error.url
                param["RES"] = getString(urlTitle)

                val tracker = AnalyticsTracker.getInstance()
                tracker.log(param.toString())

                dismissProgressDialog()
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                dismissProgressDialog()
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Only a failure of the top-level page closes the dialog; failed images or scripts
                // leave it up until onPageFinished.
                if (request.isForMainFrame) {
                    dismissProgressDialog()
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Matches the base URL anywhere in the lowercased string, not only as a prefix.
                val searchHit =
                    request.url.toString().lowercase(Locale.getDefault()).contains("https://app.example")

                // カルテ内のエラーページはwebviewで開かない
                if (searchHit && request.url.toString().lowercase(Locale.getDefault()).contains(
                        getString(R.string.literal_error)
                    )
                ) {
                    // The navigation is blocked even when no root view is found and no toast
                    // appears.
                    this@SettingWebViewActivity.findRootView()?.let {
                        ToastHelper.show(it)
                    }
                    return true
                }

                try {
                    val uri = Uri.parse(request.url.toString())
                    if (uri.scheme == "outside") {
                        // カルテ外URLはブラウザで開く
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                        return true
                    }
                    if (uri.host != Uri.parse("https://app.example").host) {
                        // ブラウザ起動
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Logger.debug("### SettingWebViewActivity onPageStarted call ###")
            }

            override fun onPageFinished(view: WebView, url: String) {
                Logger.debug("### SettingWebViewActivity onPageFinished call ###")
                super.onPageFinished(view, url)
                // ダッシュボードに遷移したらactivityをfinishさせる
                val removeUrl = String.format("%s%s", "https://app.example", "/user/#/dashboard")
                if (url.lowercase(Locale.getDefault()) == removeUrl) {
                    finish()
                }

                // Runs after every finished page, including redirects; repeat calls are harmless
                // because the field is already null.
                dismissProgressDialog()
            }
        }

        // クッキー
        val extraHeaders = HashMap<String, String>()
        // The header text is assembled from bracketed field strings. It is passed only with the
        // first loadUrl below, so links followed later do not add it.
        val sb = StringBuilder()
        sb.append("[")
        sb.append("version: 0")
        sb.append("][")
        sb.append("name: _ga")
        sb.append("][")
        sb.append("value: GA1.2.613944693.1453950121")
        sb.append("][")
        sb.append("domain: app.example")
        sb.append("][")
        sb.append("path: /")
        sb.append("][")
        sb.append("expiry: null")
        sb.append("]")
        extraHeaders["Cookie"] = sb.toString()

        val databaseHelper = DatabaseHelper.getInstance(this)
        try {
            val accountId = databaseHelper.accountId
            val authQuery = databaseHelper.getAuthQuery(accountId)
            val formatUrl =
                String.format("%s?%s%s", url, BaseFragment.getPlatformParams(), authQuery)
            // Logs only the bare URL, so the auth query never reaches the debug log.
            Logger.debug("### SettingWebViewActivity formatUrl:[$url] ###")
            binding.webView.loadUrl(formatUrl, extraHeaders)
        } catch (e: DatabaseAccessTokenNullException) {
            // With no token, nothing is loaded; the dialog is closed and the WebView stays empty.
            e.printStackTrace()
            dismissProgressDialog()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up uses the same history-first back behaviour, and the item is still passed on to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends a screen view named by the fully qualified class name each time the activity becomes
     * visible.
     */
    override fun onStart() {
        super.onStart()
        // 計測用
        val application = application as KarteApplication
        val tracker = application.telemetryClient
        tracker.setScreenName(SettingWebViewActivity::class.java.name)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * Sets the text from the resource, paints it black and makes it bold. The null typeface keeps
     * the default family and changes only the style.
     */
    object TextViewStyler {
        @JvmStatic
        fun applyStyle(
            context: Context,
            tv: TextView,
            @StringRes stringResId: Int
        ) {
            tv.text = context.getString(stringResId)
            tv.setTextColor(
                ContextCompat.getColor(
                    context,
                    android.R.color.black
                )
            )
            tv.setTypeface(null, Typeface.BOLD)
        }
    }
}
