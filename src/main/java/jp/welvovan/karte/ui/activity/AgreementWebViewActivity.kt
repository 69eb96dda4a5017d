/*
 * Shows the page named by the "Url" extra in a WebView under the "Title" extra, with a progress
 * dialog that stays up until the page finishes or a load error arrives. The "ContentId" extra
 * picks one of two layouts. When it is missing or negative, the button area is hidden and a close
 * icon in the toolbar acts as back. Otherwise two buttons get listeners built from that id, and
 * the back key is swallowed while they are visible. onStart reports a screen view to the
 * application's telemetry client.
 */
package jp.welvovan.karte.ui.activity

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.databinding.DataBindingUtil
import com.google.android.gms.analytics.HitBuilders
import id.ProgressDialogFragment
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import databinding.ActivityAgreementWebviewBinding as AgreementWebViewBinding

class AgreementWebViewActivity : NetworkCheckActivity() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    lateinit var binding: AgreementWebViewBinding

    // ダイアログ表示変数
    var progressDialog: ProgressDialogFragment? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // データバインディング
        binding = DataBindingUtil.setContentView(this, R.layout.activity_agreement_webview)

        // プログレスを表示
        try {
            // The null check stops a second dialog from being shown if one is already referenced,
            // and the empty catch means a failure to show only skips the indicator.
            if (progressDialog == null) {
                val dialog = ProgressDialogFragment(true)
                progressDialog = dialog
                dialog.message = getString(R.string.progress_loading)
                dialog.show(supportFragmentManager, "progress")
            }
        } catch (e: Exception) {
        }

        binding.activityAgreementToolbarTitle.text = intent.getStringExtra("Title")

        val webSettings = binding.activityAgreementWebView.settings
        // Javascriptを有効にする
        webSettings.javaScriptEnabled = true
        // キャッシュ無効化設定します
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // エンコードをUTF-8に強制設定します
        webSettings.defaultTextEncodingName = "UTF-8"
        // ページ全体が画面いっぱいにフィットするようにします
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        webSettings.domStorageEnabled = true

        // 表示はIndicatorを出さずに見せたい時
        binding.activityAgreementWebView.isVerticalScrollBarEnabled = false
        binding.activityAgreementWebView.isHorizontalScrollBarEnabled = false
        val curl = intent.getStringExtra("Url")
        // The caller must pass a Url extra, because !! throws NullPointerException when it is
        // absent.
        binding.activityAgreementWebView.loadUrl(curl!!)
        binding.activityAgreementWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // ページ遷移後にプログレスを再度削除
                try {
                    // progressDialog is not cleared after dismissal, so a later page finish calls
                    // dismiss again on the same fragment, and the catch absorbs any throw.
                    progressDialog?.dismiss()
                } catch (e: Exception) {
                }
            }

            override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
                // ページ遷移の失敗でプログレスを再度削除
                if (req.isForMainFrame) {
                    try {
                        progressDialog?.dismiss()
                    } catch (e: Exception) {
                    }
                }
            }

            // Unlike onReceivedError, any HTTP error response dismisses the dialog, including one
            // for a subresource.
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                // ページ遷移の失敗でプログレスを再度削除
                try {
                    progressDialog?.dismiss()
                } catch (e: Exception) {
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // ページ遷移の失敗でプログレスを再度削除
                try {
                    progressDialog?.dismiss()
                } catch (e: Exception) {
                }
            }
        }


        // ContentIdが無い場合はボタンを隠し、ツールバーにナビゲーションアイコンを表示
        val intentInt = intent.getIntExtra("ContentId", -1)
        // getIntExtra returns -1 when the extra is absent, so a missing ContentId and any negative
        // id both take the toolbar branch. For example, ContentId 3 goes to the else branch and
        // both listeners receive 3.
        if (intentInt < 0) {
            binding.button.visibility = View.GONE
            setSupportActionBar(binding.toolbar)
            val ab = supportActionBar
            ab?.let {
                it.setTitle("")
                it.setDisplayHomeAsUpEnabled(true)
            }
            binding.toolbar.setNavigationIcon(R.drawable.ic_close)
        } else {
            binding.firstButton.setOnClickListener(FirstContentClickListener(this, intentInt))
            binding.secondButton.setOnClickListener(SecondContentClickListener(this, intentInt))
        }
    }

    override fun onStart() {
        super.onStart()
        (this.application as KarteApplication).telemetryClient.also {
            // The screen is named by the fully qualified class name, and a hit is sent every time
            // the activity starts, including a return from the background.
            it.setScreenName(AgreementWebViewActivity::class.java.name)
            it.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    // ボタン表示中は戻るキーを無効にする
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // The GONE check ties back-key handling to the layout chosen in onCreate. Only the
        // ContentId branch keeps the button visible, and there only ACTION_DOWN of KEYCODE_BACK is
        // consumed, while every other key and action goes to super.
        return if (binding.button.visibility == View.GONE) {
            super.dispatchKeyEvent(event)
        } else {
            // 戻るボタンをタップした時
            if (event != null && (event.action == KeyEvent.ACTION_DOWN) && (event.keyCode == KeyEvent.KEYCODE_BACK)) {
                true
            } else {
                super.dispatchKeyEvent(event)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home comes from the toolbar set as action bar in the no-ContentId branch. It
                // runs onBackPressed directly and then still returns super's result.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
