/*
 * Serves as the login entry screen: it shows the layout, fits a background image to its view, and
 * sends an analytics event before opening the login or registration screen from each button. Each
 * time it resumes or regains focus, it reads the stored token from the local database and resolves
 * a user id. A found user goes to the home screen with the task cleared. Otherwise the saved
 * registration status can reopen the PIN or user-info step, and any other status leaves this
 * screen shown.
 */
package jp.welvovan.karte.presentation.ui.login.login_top

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.constants.NewRegisterStatus
import jp.welvovan.karte.extensions.setOnSafeClickListener
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.login.login_select.LoginSelectActivity
import jp.welvovan.karte.presentation.ui.login.new_register.NewRegisterActivity
import jp.welvovan.karte.presentation.ui.login.new_user_info_register.NewUserInfoRegisterActivity
import jp.welvovan.karte.presentation.ui.login.pass_code_input.PassCodeInputActivity
import util.Logger
import di.AppComponentProvider
import databinding.ActivityLoginTopBinding2
import jp.welvovan.karte.db.DatabaseHelper

/**
 * LoginTopActivity
 */
class LoginTopActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    // Binding
    lateinit var binding: ActivityLoginTopBinding2

    /**  DI  */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created on first access, so viewModelFactory must already be assigned; onCreate assigns it
     * before any click or onResume can reach this.
     */
    private val viewModel: LoginTopViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(LoginTopViewModel::class.java)
    }

    lateinit var db: DatabaseHelper

    /**
     * 画面作成
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // DI
        val component = AppComponentProvider.getAppComponent(applicationContext)
        // Assigned here from the app component rather than by injection, and it must come before
        // any viewModel access.
        viewModelFactory = component.dependencies.viewModelFactoryProvider.get()

        // DataBuilding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login_top)
        binding.lifecycleOwner = this

        // 背景画像の設定
        binding.backgroundImage.viewTreeObserver.addOnGlobalLayoutListener(this)

        // Needed before onResume, because navigateByLoginState reads the token and registration
        // data from it.
        db = DatabaseHelper.getInstance(this)

        binding.moveToLoginButton.setOnSafeClickListener {
            viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.LOGIN_TOP_LOGIN)

            // ログイン選択画面へ遷移
            startActivity(Intent(applicationContext, LoginSelectActivity::class.java))
        }

        binding.moveToRegisterButton.setOnSafeClickListener {
            viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.LOGIN_TOP_NEW_USER)

            // 新規登録画面へ遷移
            startActivity(Intent(applicationContext, NewRegisterActivity::class.java))
        }
    }

    /**
     * 背景画像の設定
     */
    override fun onGlobalLayout() {

        // Removed first so the decode and matrix setup run once, not on every later layout pass.
        binding.backgroundImage.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val w = binding.backgroundImage.width.toFloat()
        val h = binding.backgroundImage.height.toFloat()

        val options = BitmapFactory.Options()
        // Reads only the image's size without allocating a bitmap; inScaled false keeps outWidth
        // and outHeight at the resource's own pixel size, not density-scaled.
        options.inJustDecodeBounds = true
        options.inSampleSize = 1
        options.inScaled = false
        BitmapFactory.decodeResource(resources, R.drawable.common_img_start_bg, options)
        val arw = options.outWidth.toFloat()
        val arh = options.outHeight.toFloat()
        var scale: Float
        var dx = 0.0f
        var dy = 0.0f
        // Fits the whole image inside the view and centres it. For a 1000x1000 view and a
        // 1000x2000 image, 1 < 2, so scale is 0.5 and dx is 250. For a 1080x1920 view and a
        // 1000x1000 image, scale is 1.08 and dy is 420.
        if (h / w < arh / arw) {
            scale = h / arh
            dx = (w - arw * scale) / 2
        } else {
            scale = w / arw
            dy = (h - arh * scale) / 2
        }
        binding.backgroundImage.setImageResource(R.drawable.common_img_start_bg)
        val m = Matrix()
        m.postScale(scale, scale)
        // Applied after the scale, so the offset is in view pixels and is not scaled again.
        m.postTranslate(dx, dy)
        binding.backgroundImage.imageMatrix = m
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackerUseCase.onActivityStarted(this, FirebaseAnalyticsScreenType.LOGIN)

        // 登録情報から遷移先を振り分け
        navigateByLoginState()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // フォーカスを得た場合、登録情報から遷移先を振り分け
        if (hasFocus) {
            // Routing also runs here, so it happens on focus changes that do not pass through
            // onResume.
            navigateByLoginState()
        }
    }

    /**
     * 登録情報から遷移先を振り分け
     */
    private fun navigateByLoginState() {

        // userId取得
        var userId: String? = null

        // Any exception while reading the token or looking up the user is only logged, and userId
        // stays null, so the registration-status branch is taken.
        try {

            val token = db.token

            userId = db.findUserId(token)
        } catch (e: Exception) {
            Logger.error("### e:[$e] ###")
        }

        if (userId != null) {
            // メイン画面へ遷移
            val intent = Intent(applicationContext, HomeActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from home
                // cannot return to the login screens.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("CALLED_BY_LOGIN", true)
            }
            startActivity(intent)

            finish()

        } else {
            val data = db.registrationData
            var nextActivity: Class<*>? = null
            // pin画面へ
            if (NewRegisterStatus.NowPinInput.rawValue == data.currentStatus) {
                nextActivity = PassCodeInputActivity::class.java

                // 新規登録情報入力画面へ
            } else if (NewRegisterStatus.NowNewUserInformationRegistration.rawValue == data.currentStatus) {
                nextActivity = NewUserInfoRegisterActivity::class.java
            }
            // A status matching neither step leaves nextActivity null, so nothing starts and this
            // screen stays.
            if (nextActivity != null) {
                // 続きから遷移先
                val intent = Intent(applicationContext, nextActivity).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)

                finish()

                // Called after finish to set the transition: the incoming screen stays still while
                // this one fades out.
                overridePendingTransition(R.anim.stay, R.anim.fade_out)
            }
        }
    }
}
