/*
 * Watches every navigation in the login WebView and catches the one whose address carries an
 * access token. The newer request-based callback and the older string-based one both go through
 * handle, so the same check runs on every API level.
 */
package jp.welvovan.karte.presentation.ui.login.docomo_login

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import util.Logger

/**
 * The consent pages of the docomo login. When the flow comes back with a page address that carries
 * the user's `access_token`, that token goes to the screen's view model (log-in as that user, then
 * the patient data) instead of loading the page; every other page loads in the WebView.
 */
class DocomoWebViewClient(private val activity: DocomoLoginActivity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        handle(request.url)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handle(Uri.parse(url))

    private fun handle(uri: Uri): Boolean {
        // Opaque addresses such as mailto: have no query, and getQueryParameter throws on them, so
        // they count as having no token.
        val token = if (uri.isHierarchical) uri.getQueryParameter(ACCESS_TOKEN) else null
        // Returning false lets the WebView load the page as usual. An empty token is treated like
        // a missing one.
        if (token.isNullOrEmpty()) {
            return false
        }
        Logger.log("### docomo consent done ###")
        // The view model comes from the activity's store with the activity's factory, so this is
        // the same instance the activity observes.
        ViewModelProvider(activity, activity.viewModelFactory)[DocomoLoginViewModel::class.java]
            .getConnectionInfo(token)
        // Returning true stops the WebView from loading the address that carried the token.
        return true
    }

    private companion object {
        const val ACCESS_TOKEN = "access_token"
    }
}
