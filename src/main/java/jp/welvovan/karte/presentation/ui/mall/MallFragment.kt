/*
 * Shows a web page in a WebView inside a swipe-to-refresh layout, and sends the stored access
 * token as a Bearer Authorization header when there is one. Each call to loadMallPage installs a
 * new WebViewClient. That client drives the host HomeActivity's progress and error views and logs
 * link query keys through the view model's tracker use case. It also hands phone, messaging and
 * mail links, or pages flagged browserstatus=1, to the activity. onAttach sets the factory that
 * the lazy viewModel needs, so it must run before onCreateView.
 */
package jp.welvovan.karte.presentation.ui.mall

import android.content.Context
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import javax.inject.Inject

import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.presentation.ui.home.HomeActivity

import util.Logger

import di.AppComponentProvider

import databinding.FragmentMallBinding
import jp.welvovan.karte.db.DatabaseHelper

class MallFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var binding: FragmentMallBinding
    /**
     * Lazy so that the factory assigned in onAttach is in place at the first access, which happens
     * in onCreateView.
     */
    private val viewModel: MallViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[MallViewModel::class.java]
    }

    override fun onRefresh() {
        // The layout's own spinner is cleared at once, because loadMallPage shows the activity's
        // progress indicator instead.
        binding.swipeRefresh.isRefreshing = false
        val databaseHelper = DatabaseHelper.getInstance(context)
        try {
            // Reloads with the current user's token; if DatabaseAccessTokenNullException is
            // thrown, it is caught and no load starts.
            loadMallPage(databaseHelper.getAccessToken(databaseHelper.getCurrentUserId()))
        } catch (e: DatabaseAccessTokenNullException) {
        }
    }

    fun loadMallPage(accessToken: String?) {
        var url: String
        (activity as? HomeActivity)?.showProgress(messageResId = 2131821616)
        // Each call replaces the client, so these callbacks cover the page loaded here and any
        // navigation that follows in the WebView.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {
                // HTTP認証の要求には応答しない
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only main-frame failures switch to the error view, and failing sub-resources are
                // ignored; the isResumed and not-isRemoving check leaves the activity's views
                // alone while the fragment is in the background or leaving.
                if (request != null && request.isForMainFrame && isResumed && !isRemoving) {
                    (activity as? HomeActivity)?.hideProgress()
                    (activity as? HomeActivity)?.showErrorView()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (isResumed && !isRemoving) {
                    (activity as? HomeActivity)?.hideProgress()
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (isResumed && !isRemoving) {
                    (activity as? HomeActivity)?.hideProgress()
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The default WebViewClient handling cancels the load on an SSL error, so here the
                // progress indicator is only hidden.
                super.onReceivedSslError(view, handler, error)
                if (isResumed && !isRemoving) {
                    (activity as? HomeActivity)?.hideProgress()
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // 直接取得：分岐用
                val urlString = request?.url?.toString()

                // パース済みURL：URLの解析用
                val uri = Uri.parse(urlString)

                Logger.debug("### processShouldOverrideUrlLoading url:[$urlString] queryParameterNames:[${uri.queryParameterNames}] ###")

                // LP起動を判定
                // queryパラメーターの先頭キーを取得し、トラッキング項目として送信

                if (uri.queryParameterNames.size > 0) {
                    // Only the first query key is examined: link_top=5 contains both link and an
                    // underscore, so MALL_LP is logged with key link_top and value 5, while
                    // linktop=5 logs MALL_INDEX.
                    val linkKeyName = uri.queryParameterNames.first()
                    Logger.debug("### linkKeyName:[$linkKeyName] ###")
                    if (linkKeyName.contains("link")) {
                        var value: String = uri.getQueryParameter(linkKeyName).orEmpty()

                        // 計測の分け
                        // キーに「_」を含む場合はLP
                        if (linkKeyName.contains("_")) {
                            viewModel.trackerUseCase.logEvent(
                                FirebaseAnalyticsEventType.MALL_LP.eventName,
                                linkKeyName,
                                value
                            )
                        } else {
                            viewModel.trackerUseCase.logEvent(
                                FirebaseAnalyticsEventType.MALL_INDEX.eventName,
                                linkKeyName,
                                value
                            )
                        }
                    }
                }
                // Returning true stops the WebView from loading the URL, and returning false lets
                // it load in place. browserstatus=1 opens the url parameter externally and then
                // reaches the final return true, and the tel, sms, smsto, mailto, mms and mmsto
                // schemes go to the activity.
                when (uri.getQueryParameter("browserstatus").orEmpty()) {
                    "1" -> // 外部ブラウザで起動する
                        (activity as? HomeActivity)?.openExternalUrl(
                            uri.getQueryParameter("url").orEmpty()
                        )
                    else -> if (urlString != null && (urlString.startsWith("tel:") || urlString.startsWith("sms:") || urlString.startsWith(
                            "smsto:"
                        ) || urlString.startsWith("mailto:") || urlString.startsWith("mms:") || urlString.startsWith("mmsto:"))
                    ) {
                        // 電話、SMS、メールアプリを起動する場合の処理
                        (activity as? HomeActivity)?.openExternalUrl(urlString)
                        return true
                    } else {
                        return false
                    }
                }
                return true
            }
        }

        // Every occurrence of ?access_token= is removed from the token, so ?access_token=abc
        // becomes the header Bearer abc; a null token loads the page with no extra headers.
        if (accessToken != null) {
            url = accessToken
            if (url.startsWith("?access_token=")) {
                url = url.replace("?access_token=", "")
            }

            val map = HashMap<String, String>()
            map["Authorization"] = "Bearer $url"

            binding.webView.loadUrl("https://mall.example/app/index.html", map)
        } else {
            binding.webView.loadUrl("https://mall.example/app/index.html")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Assigned before anything reads the lazy viewModel.
        viewModelFactory = AppComponentProvider.from(activity).component.viewModelFactoryProvider.get()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMallBinding.inflate(inflater, container, false).also {
            it.lifecycleOwner = this
            // This is the first access of the lazy viewModel, which observes the fragment's
            // lifecycle from here on.
            lifecycle.addObserver(viewModel)
        }.also {
            it.swipeRefresh.setOnRefreshListener(this)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // JavaScript is enabled, the cache is never used, and mixed content is allowed in
        // compatibility mode.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.defaultTextEncodingName = "UTF-8"
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    companion object {
        const val defaultIndex = 0
    }
}
