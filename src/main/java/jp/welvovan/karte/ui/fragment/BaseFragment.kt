/*
 * Base fragment that sets up a WebView, builds the page URL from a type string, and loads it while
 * a progress dialog shows on the main thread. loadPage picks the URL from the type and attaches
 * the platform query, the stored access token and a device id. It then installs
 * FragmentWebViewClient, which reacts to page finishes, errors and custom URL schemes. onCreate
 * must run before loadPage, because the handler and progress dialog it uses are created there. The
 * visible, viewCreated and loadPending flags follow the lifecycle and visibility callbacks through
 * updateLoadPending.
 */
package jp.welvovan.karte.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import jp.welvovan.karte.utils.NetworkUtils

import androidx.fragment.app.Fragment

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException

import util.DateFormatter
import util.DeviceIdProvider
import ld.KeyboardUtils
import util.Logger

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import analytics.AnalyticsTracker

import jp.welvovan.karte.db.DatabaseHelper

abstract class BaseFragment : Fragment(), FragmentLifecycleCallbacks {

    companion object {

        // モバイル用レイアウトと端末モデルのクエリパラメータ
        fun getPlatformParams() = "layout=android&platform=${Build.MODEL}"

        const val INITIAL_VALUE = 0

    }

    /**
     * loadPending starts true and is cleared only by updateLoadPending once viewCreated and
     * visible are both true; onCreateView sets it back to true.
     */
    private var visible: Boolean = false
    private var viewCreated: Boolean = false
    private var loadPending: Boolean = true
    /**
     * Both are assigned only in onPageFinished, when a finished URL goes down the cookie-copying
     * branch.
     */
    private var httpClient: OkHttpClient? = null
    private var sessionCookie: Cookie? = null
    /**
     * These stay null until onCreate, so loadPage's handler!! throws if it is called earlier.
     */
    private var progressDialog: ProgressDialog? = null
    private var alertBuilder: AlertDialog.Builder? = null
    private var handler: Handler? = null

    /** JS側からの通知を受け取るための変数 */
    var jsClickListener: OnJS2NativeBtnClickListener? = null

    /** エラーメッセージ(Toast)を１度のみ表示するためのフラグ */
    private var errorToastShown = false

    /** リダイレクト表示をするか判定するフラグ */
    private var redirectShown = false

    /**
     * onCreateView calls this before viewCreated becomes true, so updateLoadPending still reports
     * the view as not created while it runs.
     */
    abstract fun initContent()

    /**
     * The dialog was built with the activity in onCreate, so the dismiss is skipped once the
     * activity is gone or finishing.
     */
    fun dismissProgress(){
        if (activity != null && !activity!!.isFinishing){
            progressDialog?.dismiss()
        }
    }

    /**
     * Reads the current user id from the database singleton and fetches that user's token; the
     * declared exception propagates through loadPage. The format strings place this value directly
     * after the platform params without adding a separator.
     */
    @Throws(DatabaseAccessTokenNullException::class)
    fun getAccessToken() = with(DatabaseHelper.getInstance(activity)) {
        getAccessTokenForList(getCurrentUserId())
    }

    /**
     * Returns null once the fragment is detached; the client callbacks use this to skip their
     * work.
     */
    fun getAppContext(): Context? = activity?.applicationContext

    /**
     * Only clears the flag and starts no load itself. For example, with the view created but the
     * fragment hidden, the flag stays true until onHiddenChanged(false) or a true visibility hint
     * arrives.
     */
    fun updateLoadPending() {
        if (viewCreated && visible && loadPending) {
            loadPending = false
        }
    }

    /**
     * Configures the WebView, chooses the URL from type, loads it with a header map, logs the URL
     * without its query and posts the progress dialog. Failures from getAccessToken or the device
     * id lookup propagate to the caller.
     */
    @Throws(DatabaseAccessTokenNullException::class, PackageManager.NameNotFoundException::class)
    fun loadPage(webView: WebView, type: String) {
        // JavaScript must be enabled for the page to reach the HTMLOUT interface registered below.
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.domStorageEnabled = true
        webView.setVerticalScrollbarOverlay(true)
        webView.isVerticalScrollBarEnabled = false
        webView.setHorizontalScrollbarOverlay(true)
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.allowFileAccess = true
        webView.addJavascriptInterface(JsHtmlOutput(), "HTMLOUT")

        // With no cache, each load is fetched from the network.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // The alert override only delegates to super; the ChromeClient base consumes console
        // messages and ignores progress.
        webView.webChromeClient = object : ChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return super.onJsAlert(view, url, message, result)
            }
        }
        // The client gets this fragment as owner and type as page; it reads page again in
        // onPageFinished and onReceivedSslError.
        webView.webViewClient = object : FragmentWebViewClient(this, type) {}

        val header = mutableMapOf<String, String>()
        // This header map is passed only to the loadUrl call below.
        header["Cookie"] = "[version: 0][name: _ga][value: GA1.2.613944693.1453950121][domain: karte.example][path: /][expiry: null]"

        var url: String
        if ("medicines_show_list" == type) {
            // Formats the current year and month in the default locale; any failure is rethrown as
            // an unchecked RuntimeException.
            val date = try {
                SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(Date())
            } catch (e: Exception) {
                throw RuntimeException("")
            }
            url = String.format("%s/user/#/medicines/list/%s?%s%s", "https://karte.example",
                    String.format("", date, date, DateFormatter.getDayCount(date)), getPlatformParams(), getAccessToken())
        } else if ("action_not_registered" == type) {
            url = String.format("%s/user/#/action/setting?%s%s", "https://karte.example", getPlatformParams(), getAccessToken())
        } else if ("medicines" == type) {
            url = String.format("%s/user/#/%s/form/?%s%s", "https://karte.example", type, getPlatformParams(), getAccessToken())
        } else if (type.startsWith("file:")) {
            url = type
        } else if ("cavis" == type || "blood_pressures" == type
                || "specimens" == type) {
            // Needs an arguments bundle, because it is dereferenced with !!; a missing key
            // defaults to "", which selects the standard form URL.
            val forcedUrl = arguments!!.getString("key_forced_url", "")
            url = if (forcedUrl.isEmpty()) {
                String.format("%s/user/#/%s/form/?%s%s", "https://karte.example", type, getPlatformParams(), getAccessToken())
            } else {
                String.format("", forcedUrl, getPlatformParams(), getAccessToken())
            }
        } else {
            url = String.format("%s/user/#/%s/form/?%s%s", "https://karte.example", type, getPlatformParams(), getAccessToken())
        }
        // Every non-file URL gets the device id, so "…/medicines/form/?…" becomes
        // "…/medicines/form/?…&uuid=<id>".
        if (!url.startsWith("file:")) {
            url = "$url&uuid=${DeviceIdProvider.getDeviceId(requireActivity())}"
        }
        webView.loadUrl(url, header)

        // アクセストークンを含むクエリ部分はログに出さない
        Logger.log("### URL:[${url.substringBefore('?')}] ###")

        // 読み込み中のダイアログ表示
        if (!type.startsWith("file:")) {
            // Posted to the main looper so the dialog is shown on the UI thread whatever thread
            // calls loadPage.
            handler!!.post { progressDialog?.show() }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Marked final so subclasses cannot override this hook, along with onDestroyView, onDetach,
     * onHiddenChanged and setUserVisibleHint.
     */
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        progressDialog = ProgressDialog(activity).apply {
            setTitle(R.string.loading)
        }

        alertBuilder = AlertDialog.Builder(activity).apply {
            setTitle(R.string.error_common)
        }
        alertBuilder?.setPositiveButton("") { _, _ -> }

        // Bound to the main looper, so the Runnables posted by loadPage run on the UI thread.
        handler = Handler(android.os.Looper.getMainLooper())
    }

    /**
     * The order matters: the flag is reset, subclass content is set up, the view is marked
     * created, and then the flags are rechecked. Returning null means this class supplies no view
     * of its own.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        loadPending = true
        initContent()
        viewCreated = true
        updateLoadPending()
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the soft keyboard while the activity is still attached.
        activity?.let { KeyboardUtils.hideKeyboard(it) }
    }

    final override fun onDestroyView() {
        super.onDestroyView()
    }

    final override fun onDetach() {
        super.onDetach()
    }

    /**
     * Showing the fragment counts as visible and rechecks the pending flag; hiding only clears
     * visibility.
     */
    final override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            visible = true
            updateLoadPending()
        } else {
            visible = false
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Reads userVisibleHint after super has stored the new value, then mirrors onHiddenChanged.
     */
    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            visible = true
            updateLoadPending()
        } else {
            visible = false
        }
    }

    //=================================================================================
    // OnJS2NativeBtnClickListener
    //=================================================================================

    /**
     * JS側からの通知を取得するためのリスナーインターフェース
     */
    interface OnJS2NativeBtnClickListener {

        /**
         * Receives the full URI string of a "krateqr" link caught in shouldOverrideUrlLoading.
         */
        fun onUrlReceived(url: String)

    }

    //=================================================================================
    // JavascriptInterface
    //=================================================================================

    /**
     * JS側からHTMLを受け取るためのインターフェース
     */
    inner class JsHtmlOutput {

        /**
         * Page script calls this as HTMLOUT.processHTML, per the name registered in loadPage;
         * WebView runs such calls on its own background thread, not the UI thread.
         */
        @JavascriptInterface
        fun processHTML(html: String) {
            val parts = html.split("")
        }

    }

    //=================================================================================
    // WebViewClient
    //=================================================================================

    open inner class FragmentWebViewClient(private val owner: BaseFragment, private val page: String) : WebViewClient() {
        /**
         * Skips the default handling once the fragment is detached.
         */
        override fun onLoadResource(view: WebView, url: String) {
            if (owner.getAppContext() == null) {
                return
            }

            super.onLoadResource(view, url)
        }

        /**
         * Does nothing after super unless the fragment is attached and the network is up. In that
         * case the progress dialog stays open until an error callback dismisses it.
         */
        override fun onPageFinished(view: WebView, url: String) {
            val context: Context = owner.getAppContext() ?: return
            val isOnline = NetworkUtils.isNetworkConnect(context)
            super.onPageFinished(view, url)

            if (owner.activity != null && isOnline) {
                val pattern = Pattern.compile("https://karte.example/user/[?0-9/]*#/dashboard")
                val match = pattern.matcher(url.lowercase())
                try {
                    if (match.matches()) {
                        owner.activity?.finish()
                    } else if (url.contains("https://karte.example/user/[?0-9/]*#/dashboard")) {
                        if (owner.sessionCookie == null) {
                            owner.httpClient = OkHttpClient()
                        }
                        val cookie = CookieManager.getInstance().getCookie(url)
                        // Cookieの値はログに出さない
                        println("cookie - [masked]")
                        // A header such as "a=1; b=2" yields tokens "a=1" and " b=2". Each is
                        // trimmed and split on "=" into name and value. sessionCookie ends up
                        // holding the last cookie built.
                        val split = cookie.split(";".toRegex())
                        val cookies = ArrayList<Cookie>()
                        for (token in split) {
                            val array = token.trim { it <= ' ' }.split("=".toRegex())
                            val setCookie = Cookie.Builder()
                                    .name(array[0])
                                    .value(array[1])
                                    .domain("https://karte.example")
                                    .path("/")
                                    .build()
                            cookies.add(setCookie)
                            owner.sessionCookie = setCookie
                        }
                        CookieManager.getInstance().flush()
                        owner.httpClient?.newBuilder()?.cookieJar(ListCookieJar(cookies))?.build()
                    }
                } catch (iae: IllegalArgumentException) {
                    iae.printStackTrace()
                }

                val url2 = String.format("%s/user/#/exercises/form", "https://karte.example")
                // 初回の読み込み完了時はダイアログを閉じない
                if ("action_not_registered" == page && !redirectShown) {
                    redirectShown = true
                    return
                }
                if ("exercises" == page) {
                    url2.lowercase() == url
                }
                // Reached for every online finish except the first "action_not_registered" finish.
                owner.dismissProgress()
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Only main-frame failures dismiss the dialog; the toast also requires the device to be
         * offline and no earlier toast.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // doesn't need to treat when error raised other than top frame
            if (request.isForMainFrame) {
                val initialValue = INITIAL_VALUE
                owner.dismissProgress()
                val context = owner.getAppContext()
                if (context != null && !NetworkUtils.isNetworkConnect(context) && !errorToastShown) {
                    errorToastShown = true
                    val toast = Toast.makeText(context, R.string.error_cannot_access, Toast.LENGTH_LONG)
                    Runnable {
                        if (owner.progressDialog?.isShowing == true) {
                            owner.dismissProgress()
                        }
                        toast.cancel()
                    }
                    toast.show()
                }
            }
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        }

        /**
         * This fires for HTTP error statuses on any resource, so a failing subresource also
         * dismisses the dialog.
         */
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, responseErr: WebResourceResponse) {
            super.onReceivedHttpError(view, request, responseErr)
            owner.dismissProgress()
        }

        /**
         * The default super behaviour cancels the load. The fields are then logged as the map's
         * toString, e.g. "{label=, date=…, type=medicines, …}", whose entry order HashMap does not
         * fix.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            val customDimens = HashMap<String, String>()
            customDimens["label"] = ""
            val date = SimpleDateFormat("yyyy-MM-dd").format(Date())
            customDimens["date"] = date
            customDimens["versionName"] = "2.11.1"
            customDimens["versionCode"] = 120.toString()
            customDimens["error"] = error.url
            customDimens["URL"] = error.url
            customDimens["type"] = page
            AnalyticsTracker.getInstance().log(customDimens.toString())
            owner.dismissProgress()
        }

        /**
         * Returning true stops the WebView from loading the URL. Offline, every navigation is
         * blocked, the "outside" scheme opens an external viewer, and "krateqr" goes to
         * jsClickListener. Any other URL falls through to the default behaviour.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val context: Context? = owner.context
            val isOnline = NetworkUtils.isNetworkConnect(context)

            // オフライン時は何も起こさないようにする
            if (!isOnline) {
                return true
            }

            val uri = Uri.parse(request.url.toString())
            val scheme: String = uri.scheme
            if (scheme == "outside") {
                // 外部ブラウザを起動
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Uses the enclosing fragment's startActivity, so the fragment must be attached.
                startActivity(intent)
                return true
            } else {
                // 通常の遷移
                val initialValue = INITIAL_VALUE
                uri.toString()
                if (scheme == "krateqr") {
                    // jsClickListener must be set before such a link is followed, since it is
                    // dereferenced with !!.
                    owner.jsClickListener!!.onUrlReceived(uri.toString())
                    return true
                }
            }

            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    //=================================================================================
    // WebChromeClient
    //=================================================================================

    open inner class ChromeClient : WebChromeClient() {
        /**
         * Returning true marks each console message as handled, so WebView does not pass it on to
         * its default logging.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            return true
        }

        override fun onProgressChanged(view: WebView, progress: Int) {}
    }

    //=================================================================================
    // Class
    //=================================================================================

    private class ListCookieJar constructor(private val cookies: List<Cookie>) : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {}
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            return cookies
        }
    }
}
