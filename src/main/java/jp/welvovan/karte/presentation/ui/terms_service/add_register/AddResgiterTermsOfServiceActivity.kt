/*
 * Shows a terms of service page in a web view under a toolbar whose only action is a close icon.
 * onCreate binds the layout, sets up the toolbar, raises the progress bar, configures the web view
 * and a TermsOfServiceWebViewClient built with this activity, then starts loading the page.
 * onOptionsItemSelected turns a tap on that icon into a back press.
 */
package jp.welvovan.karte.presentation.ui.terms_service.add_register

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebSettings
import androidx.databinding.DataBindingUtil
import databinding.ActivityMypageTermsOfServiceBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import webview.TermsOfServiceWebViewClient

class AddResgiterTermsOfServiceActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var binding: ActivityMypageTermsOfServiceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, 2131492941)
        // Lets the binding observe LiveData using this activity's lifecycle.
        binding.lifecycleOwner = this

        setSupportActionBar(binding.toolbar)
        // An empty title leaves only the navigation icon on the toolbar.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Replaces the default up arrow; a tap on it is still reported as android.R.id.home.
        binding.toolbar.setNavigationIcon(R.drawable.ic_close)

        // Raised in drawing order so it shows above the web view.
        binding.progressBar.bringToFront()

        binding.webView.settings.javaScriptEnabled = true
        // Fetches the page fresh each time instead of showing a cached copy.
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.defaultTextEncodingName = "UTF-8"
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        val webViewClient = TermsOfServiceWebViewClient(this)
        binding.webView.webViewClient = webViewClient

        binding.webView.loadUrl("https://app.example/terms/")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles the close icon as a back press; every other item goes to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
