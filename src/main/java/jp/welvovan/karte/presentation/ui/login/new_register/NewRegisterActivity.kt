/*
 * Sign-up choice screen that offers two paths. The first opens NewAccountRegisterActivity and
 * leaves this screen open. The second opens DocomoLoginActivity for a result, with request code
 * 10101. When any result comes back, this screen closes. Each button press and each resume sends
 * an analytics event through the ViewModel's trackerUseCase.
 */
package jp.welvovan.karte.presentation.ui.login.new_register

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import databinding.ActivityNewRegisterBinding
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.setSafeClickListener
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.login.docomo_login.DocomoLoginActivity
import jp.welvovan.karte.presentation.ui.login.new_account_register.NewAccountRegisterActivity

/**
 * 新アカウント登録指定のActivity
 */
class NewRegisterActivity : BaseActivity() {

    /**
     * The factory is assigned by hand in onCreate from the app component. It must be set before
     * viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    // databinding
    lateinit var binding: ActivityNewRegisterBinding

    /**
     * Lazy creation means the ViewModel is first built on a click or in onResume, which both run
     * after onCreate has set the factory.
     */
    private val viewModel: NewRegisterViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(NewRegisterViewModel::class.java)
    }

    // 結果に関わらず終了
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both branches call finish, so any returned result closes this screen, whatever the
        // request code or result code.
        if (requestCode == 10101) {
            finish()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dagger Component
        viewModelFactory = AppComponentProvider.from(applicationContext)
            .appComponent.appViewModelFactory.get()

        // databinding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_register)
        // Lets the binding observe LiveData for as long as this Activity is active.
        binding.lifecycleOwner = this

        // Toolbar設定
        setSupportActionBar(binding.toolbar)
        // Hides the toolbar title and shows the up arrow, which onOptionsItemSelected handles as
        // back.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        binding.btnNewRegisterWelvovan.setSafeClickListener {
            // 遷移計測
            viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.SIGN_UP_WELVOVAN)

            // activity遷移
            startActivity(Intent(this, NewAccountRegisterActivity::class.java))
            // activityアニメーション
            overridePendingTransition(R.anim.keep_view, R.anim.slide_in_from_right)
        }

        // The request code 10101 here must match the one checked in onActivityResult.
        binding.btnNewRegisterDocomo.setSafeClickListener {
            // 遷移計測
            viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.SIGN_UP_D)

            // activity遷移
            startActivityForResult(
                Intent(this, DocomoLoginActivity::class.java), 10101)
            // activityアニメーション
            overridePendingTransition(R.anim.keep_view, R.anim.slide_in_from_right)
        }
    }

    // ToolbarButton設定
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // 戻るボタン
            android.R.id.home -> {
                // The toolbar up arrow behaves exactly like the system back button.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Because this runs on every resume, coming back from either registration screen logs the
     * screen view again.
     */
    override fun onResume() {
        super.onResume()

        // 画面計測
        viewModel.trackerUseCase.onActivityStarted(this, FirebaseAnalyticsScreenType.SIGN_UP)
    }
}
