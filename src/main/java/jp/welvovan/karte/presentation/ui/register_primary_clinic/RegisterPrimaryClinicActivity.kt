/*
 * Shows a screen that offers to register a primary clinic, with one button leading to prefecture
 * selection and one skipping to home. The view model factory is pulled from the app component in
 * onCreate and must be set before the lazy viewModel is first read, which happens when the binding
 * receives it. Both buttons send analytics events through the view model's tracker, and onResume
 * reports the screen view.
 */
package jp.welvovan.karte.presentation.ui.register_primary_clinic

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import databinding.ActivityRegisterPrimaryClinicBinding
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.getRootView
import jp.welvovan.karte.extensions.setOnSafeClickListener
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.ui.activity.SelectPrefectureActivity
import jp.welvovan.karte.utils.NetworkUtils
import util.ToastHelper

/**
かかりつけ医登録促進用画面
 */
class RegisterPrimaryClinicActivity: BaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var binding: ActivityRegisterPrimaryClinicBinding
    /**
     * Reading this before viewModelFactory is assigned in onCreate throws
     * UninitializedPropertyAccessException.
     */
    private val viewModel: RegisterPrimaryClinicViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)
            .get(RegisterPrimaryClinicViewModel::class.java)
    }


    companion object{
        const val REQUEST_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = AppComponentProvider.from(applicationContext).appComponent
        viewModelFactory = appComponent.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_register_primary_clinic)
        binding.viewModel = viewModel
        // Lets the layout's LiveData bindings follow this activity's lifecycle and refresh.
        binding.lifecycleOwner = this
        observeEvents(viewModel)

        // Toolbarの設定
        viewModel.toolbarState.apply {
            titleColor.set(ContextCompat.getColor(this@RegisterPrimaryClinicActivity, R.color.white))
            title.set(getString(R.string.mypage_registration_status))
            navigationIcon.set(R.drawable.ic_back_24_white)
            onNavigationClick = { finish() }
        }

        // かかりつけ医を登録するボタンをタップしたときの処理
        binding.btnRegister.setOnSafeClickListener {
            // When offline, only a toast is shown on the root view, skipped if that view is null,
            // and no event is sent.
            if (!NetworkUtils.isNetworkConnect(this)) {
                getRootView()?.let { view ->
                    ToastHelper.toast(view)
                }
            } else {
                // 都道府県て読みかから選択する画面に遷移
                viewModel.tracker.sendEvent(FirebaseAnalyticsEventType.FAMILY_DOCTOR_TOP_SEARCH)
                // This activity stays on the back stack, so going back returns here and onResume
                // tracks the screen again.
                startActivity(Intent(this, SelectPrefectureActivity::class.java))
                overridePendingTransition(R.anim.anim_start, R.anim.anim_end)
            }
        }

        // かかりつけ医を登録しないボタンをタップしたときの処理
        binding.btnNotRegister.setOnSafeClickListener {
            viewModel.tracker.sendEvent(FirebaseAnalyticsEventType.FAMILY_DOCTOR_TOP_SKIP)
            val intent = Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // This assignment replaces the previous one, so the intent ends with NEW_TASK plus
                // CLEAR_TASK, making HomeActivity the root of a fresh task and discarding this
                // screen and everything beneath it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackScreen(this, FirebaseAnalyticsScreenType.FAMILY_DOCTOR_TOP)
    }

}
