/*
 * Hosts a pull-to-refresh screen with a web view that is set up here, backed by a ShareViewModel
 * built from the activity's component factory. onAttach fetches the factory, onCreateView creates
 * the view model and stores the binding, and onViewCreated and onRefresh then use that binding.
 */
package jp.welvovan.karte.presentation.ui.share

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import javax.inject.Inject
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import di.AppComponentProvider
import databinding.FragmentShareBinding2

class ShareFragment: Fragment(), SwipeRefreshLayout.OnRefreshListener {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: FragmentShareBinding2

    /**
     * The lazy block reads the factory, so onAttach must run before this is first touched; the
     * addObserver call in onCreateView is that first touch.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(ShareViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModelFactory = AppComponentProvider.fromActivity(activity).component.viewModelFactoryProvider.get()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // This local binding shadows the property until it is stored below, so onViewCreated and
        // onRefresh depend on onCreateView having run first.
        val binding = FragmentShareBinding2.inflate(inflater, container, false)

        binding.lifecycleOwner = this

        lifecycle.addObserver(viewModel)

        this.binding = binding
        binding.swipeRefreshLayout.setOnRefreshListener(this)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // WebView初期化
        with(binding) {
            webView.settings.apply {
                // JavaScriptの実行を許可
                javaScriptEnabled = true
                // キャッシュしない
                cacheMode = WebSettings.LOAD_NO_CACHE
                // NOTE エンコーディング指定
                defaultTextEncodingName = "UTF-8"
                // NOTE コンテンツの幅問題対処は必要か？
                loadWithOverviewMode = true
                // Together with loadWithOverviewMode, this makes the page honour its viewport
                // width and open zoomed out to fit the screen.
                useWideViewPort = true
                // 混在コンテンツの読み込みを許可しない
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }


    }

    override fun onRefresh() {
        // The spinner is cleared at once because nothing here waits for a reload; a host other
        // than HomeActivity gets no dialog, so the pull only hides the spinner.
        binding.swipeRefreshLayout.isRefreshing = false
        (requireActivity() as? HomeActivity)?.let {
            it.showOnetimeTokenDialog(false)
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
