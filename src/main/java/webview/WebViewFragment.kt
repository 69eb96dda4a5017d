/*
 * Shows a page in a WebView that the fragment makes itself; the "type" argument picks the page,
 * which loadPage loads when initContent runs. listener reads and writes jsClickListener, so
 * setting either one sets both.
 */
package webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import jp.welvovan.karte.ui.fragment.BaseFragment

/**
 * A category's web page (argument "type", and "key_forced_url" when given) in a WebView; the page's
 * krateqr links go to [listener].
 */
class WebViewFragment : BaseFragment() {
    lateinit var webView: WebView

    var listener: OnJS2NativeBtnClickListener?
        get() = jsClickListener
        set(value) { jsClickListener = value }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // webView is made before the base's onCreateView runs, so anything that call reaches
        // already has it. The base's result is dropped, and the WebView becomes the fragment's
        // view.
        webView = WebView(requireContext())
        super.onCreateView(inflater, container, savedInstanceState)
        return webView
    }

    override fun initContent() {
        // requireArguments throws when the fragment has no arguments, and !! throws when "type" is
        // missing.
        loadPage(webView, requireArguments().getString("type")!!)
    }
}
