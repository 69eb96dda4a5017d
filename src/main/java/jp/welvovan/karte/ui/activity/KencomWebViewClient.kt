/*
 * Keeps KencomConnectionResetActivity's isLoading flag in step with the web view's page loads. On
 * every finished page it hands the activity to the static dismissProgressDialog.
 */
package jp.welvovan.karte.ui.activity

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/** The reset page's client: marks the screen loading while a page loads and closes the progress dialog when it is shown. */
class KencomWebViewClient(private val activity: KencomConnectionResetActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // The flag is set on every page start, including each page of a chain of loads.
        activity.isLoading = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.isLoading = false
        KencomConnectionResetActivity.dismissProgressDialog(activity)
    }
}
