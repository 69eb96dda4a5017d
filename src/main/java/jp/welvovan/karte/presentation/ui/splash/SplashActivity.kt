/*
 * Shows the system splash screen while SplashViewModel checks the app's state. Depending on the
 * result, it opens an update screen, the login top or home, or shows an error dialog. Each of the
 * four view model events first drops the keep-on-screen condition so the splash can close. The two
 * dialog paths share isErrorDialogShown, so only one dialog is open at a time. The factory must be
 * set before the view model is first used. onResume sends analytics every time the activity comes
 * to the front.
 */
package jp.welvovan.karte.presentation.ui.splash

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeEvent
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.login.docomo_login.ButtonClickListener
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import util.Logger
import di.AppComponentProvider
import status.AppStatus

class SplashActivity : AppCompatActivity() {

    private lateinit var splashScreen: SplashScreen
    /**
     * Shared by the auth-error and error-message dialogs; set when either is shown and cleared
     * only by the OK paths that leave this screen.
     */
    private var isErrorDialogShown = false

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(SplashViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library needs installing before super.onCreate, so this order is kept.
        splashScreen = installSplashScreen()
        splashScreen.setKeepOnScreenCondition(SplashScreenListener())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // This must come before the next line, because addObserver reads the lazy viewModel, which
        // is built with this factory.
        viewModelFactory = AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()
        lifecycle.addObserver(viewModel)

        /**
         * アプリのバージョンアップ画面遷移
         */
        viewModel.intentEvent.observeEvent(this) { intent ->
            Logger.info("### アプリのバージョンアップ画面に遷移 ###")
            splashScreen.setKeepOnScreenCondition { false }
            startActivity(intent)
            finish()
        }

        /**
         * 認証エラーダイアログ表示
         */
        viewModel.duplicateEvent.observeEvent(this) {
            // スプラッシュスクリーンを消す
            splashScreen.setKeepOnScreenCondition { false }
            if (!isErrorDialogShown) {
                isErrorDialogShown = true
                Logger.info("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                val message = getString(R.string.dialog_auth_error_message)
                // Because the dialog is not cancelable, OK is the only way to close it; OK resets
                // the flag, logs out, clears the just-logged-in state and restarts at the login
                // top.
                AlertDialog.Builder(this@SplashActivity).setMessage(message).setPositiveButton(R.string.ok, ButtonClickListener({ positive, _ ->
                    if (positive) {
                        isErrorDialogShown = false
                        viewModel.logout()
                        AppStatus.setJustLoggedIn(false)
                        startActivity(Intent(applicationContext, LoginTopActivity::class.java))
                        finish()
                    }
                }, 1)).setCancelable(false).show()
            }
        }

        /**
         * エラーメッセージ表示
         */
        viewModel.errorMessage.observeEvent(this) { errorDialogParam ->
            // スプラッシュスクリーンを消す
            splashScreen.setKeepOnScreenCondition { false }
            // Any other payload type throws IllegalStateException, after the splash has already
            // been released.
            check(errorDialogParam is AlertMessageModel) { "Illegal ArgumentError" }
            if (!isErrorDialogShown) {
                isErrorDialogShown = true
                val message = errorDialogParam.message ?: ""
                AlertDialog.Builder(this@SplashActivity).setMessage(message).setPositiveButton(R.string.ok, ButtonClickListener({ positive, _ ->
                    if (positive) {
                        // When isFinish is false, OK only closes the dialog and isErrorDialogShown
                        // stays true, so later auth or error events in this activity show no
                        // dialog.
                        if (errorDialogParam.isFinish) {
                            isErrorDialogShown = false
                            finish()
                        }
                    }
                }, 1)).setCancelable(false).show()
            }
        }

        viewModel.toastMessage.observeEvent(this) { message ->
            // スプラッシュスクリーンを消す
            splashScreen.setKeepOnScreenCondition { false }
            // アプリの状態によってログイン画面orホーム画面を表示する
            if(message.isEmpty()) {
                // ログイン前の場合
                Logger.verbose("### ログイントップ画面に遷移 ###")
                AppStatus.setJustLoggedIn(false)
                startActivity(Intent(applicationContext, LoginTopActivity::class.java))
                finish()
            } else {
                Logger.verbose("### ログイン済みなのでホーム画面に遷移 ###")
                val intent = Intent(applicationContext, HomeActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the current task, so pressing back from home
                // does not return to the splash.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra("CALLED_BY_LOGIN", true)
                startActivity(intent)
                finish()
            }
        }

        // This is set at the end of every onCreate, after all observers are registered, including
        // when the activity is recreated.
        AppComponentProvider.from(applicationContext).isInitialized = true

    }

    override fun onResume() {
        super.onResume()
        // This runs on each resume, so every return to this activity sends LAUNCHING and a
        // LOGIN_TOP screen view again.
        viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.LAUNCHING)
        viewModel.trackerUseCase.sendScreenView(this, FirebaseAnalyticsScreenType.LOGIN_TOP)
        Logger.debug("### package_name:[" + packageName + "] ###")
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
