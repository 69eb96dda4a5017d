/*
 * Sets up the disease-name screen: it inflates a data-bound layout, attaches DiseasesNameViewModel
 * and styles the shared toolbar. The factory must be fetched from the app component before the
 * lazy viewModel is first read, and the title depends on whether a DiseasesInfoState arrived in
 * the intent.
 */
package jp.welvovan.karte.presentation.ui.diseases.diseases_name

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import databinding.ActivityDiseasesNameBinding as DiseasesNameBinding
import di.AppComponentProvider
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState
import javax.inject.Inject

class DiseasesNameActivity : BaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy so the lateinit factory is read only on first access, which must come after onCreate
     * assigns it; an earlier read throws UninitializedPropertyAccessException.
     */
    private val viewModel: DiseasesNameViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[DiseasesNameViewModel::class.java]
    }

    /**
     * Null when the intent carries no "STATE_KEY" extra; only its presence matters here.
     */
    private val state : DiseasesInfoState? by lazy {
        intent?.getParcelableExtra("STATE_KEY")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelFactory = AppComponentProvider.provide(applicationContext).appComponent.viewModelFactoryProvider.get()
        val binding = DataBindingUtil.setContentView<DiseasesNameBinding>(this, R.layout.activity_diseases_name)
        binding.apply {
            this.viewModel = this@DiseasesNameActivity.viewModel
            // Without a lifecycle owner, LiveData bound in the layout would not update the views.
            lifecycleOwner = this@DiseasesNameActivity
        }
        ScreenTracker.track(viewModel)
        viewModel.toolbar.apply {
            backgroundColor.set(ContextCompat.getColor(this@DiseasesNameActivity, R.color.toolbar_bg))
            navigationIcon.set(R.drawable.ic_back_black)
            // With no state passed the title is research_disease, otherwise write_diaries.
            title.set(getString(if (state == null) R.string.research_disease else R.string.write_diaries))
            onNavigationClick = {
                finish()
            }
        }
    }
}
