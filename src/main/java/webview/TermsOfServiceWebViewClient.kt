/*
 * Reacts to the WebView's page events by showing or hiding the progress bar in the terms screen's
 * binding. The client holds that screen, so the binding has to be ready before the first page
 * starts.
 */
package webview

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.welvovan.karte.presentation.ui.terms_service.add_register.AddResgiterTermsOfServiceActivity

/** Shows the terms screen's progress bar while a page loads and hides it when the page is done. */
class TermsOfServiceWebViewClient(private val activity: AddResgiterTermsOfServiceActivity) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.binding.progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.binding.progressBar.visibility = View.GONE
    }
}
