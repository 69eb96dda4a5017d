/*
 * Runs a login screen where the user opens a hidden ID and password panel, types credentials and
 * submits them to a login client, or starts a separate login activity instead. Text watchers on
 * both fields set two validity flags, recolour the text and resize it, and the login button is
 * enabled only while both flags are true. Submitting checks the fields for emptiness and checks
 * the network, then disables the button, shows a progress dialog and calls login. Listeners that
 * receive this activity are attached to the login and user-data clients in onCreate, and onDestroy
 * cancels both clients' calls. Showing and hiding the panel also swaps the touch overlay's
 * listener.
 */
package jp.welvovan.karte.presentation.ui.login.login_select

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.utils.NetworkUtils
import com.google.android.gms.analytics.HitBuilders
import id.ProgressDialogFragment
import javax.inject.Inject
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.extensions.setSafeClickListener
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.login.docomo_login.DocomoLoginActivity
import jp.welvovan.karte.viewmodel.LoginModel2
import inputfilter.LoginIdInputFilter
import inputfilter.PasswordInputFilter
import util.EmailOrPhoneChecker
import ld.KeyboardUtils
import util.ToastHelper
import di.appComponent
import databinding.ActivityLoginSelectBinding2
import jp.welvovan.karte.db.DatabaseHelper

class LoginSelectActivity : BaseActivity() {
  lateinit var binding: ActivityLoginSelectBinding2

  private lateinit var model: LoginModel2

  /**
   * Holds this activity, assigned in onCreate, so the watchers and click lambdas can pass it where
   * a context is needed.
   */
  private lateinit var context: LoginSelectActivity
  private lateinit var db: DatabaseHelper

  /**
   * Created on the first submitted login and reused on later attempts, so only one dialog instance
   * exists per activity.
   */
  private var progressDialog: ProgressDialogFragment? = null

  /**
   * Written only by LoginIdWatcher and PasswordLengthWatcher and read by updateLoginButtonState;
   * both start false, so the button starts disabled.
   */
  private var isLoginIdValid: Boolean = false
  private var isPasswordValid: Boolean = false

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  /**
   * Lazy, so the factory assigned in onCreate is already in place before any click handler first
   * reads viewModel.
   */
  private val viewModel: LoginSelectViewModel by lazy {
    ViewModelProvider(this, viewModelFactory)[LoginSelectViewModel::class.java]
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The factory is filled in by hand from the application component here, before viewModel can
    // be read.
    viewModelFactory = applicationContext.appComponent.viewModelFactory()

    binding = DataBindingUtil.setContentView(this, R.layout.activity_login_select)
    binding.setLifecycleOwner(this)

    setSupportActionBar(binding.toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(false)

    context = this

    // The listeners are set before any click can call login, so a response always has a receiver.
    db = DatabaseHelper.getInstance(applicationContext)
    model = LoginModel2(db)
    model.loginClient.setLoginListener(LoginListener(this))
    model.userDataClient.setUserDataListener(UserDataListener(this))

    // ログイン入力フィールドの制限
    binding.editLoginId.filters = arrayOf<InputFilter>(LoginIdInputFilter())
    // Assigning a new array replaces any filters the layout already set on these fields.
    binding.editPassword.filters = arrayOf<InputFilter>(PasswordInputFilter())

    //-----------------------------------------
    // ログイン入力表示ボタン
    //-----------------------------------------
    binding.btnDisplayLoginInput.setSafeClickListener {
      viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.LOGIN_WELVOVAN)

      binding.editLoginId.requestFocus()

      // bringToFront lifts the panel above the background; hideLoginInput reverses this by
      // bringing the background to the front.
      binding.layoutLoginInput.visibility = View.VISIBLE
      binding.layoutLoginInput.bringToFront()

      // タッチリスナーを設定
      binding.touchOverlay.setOnTouchListener(ShowLoginInputTouchListener())
    }

    //-----------------------------------------
    // ログイン入力レイアウトをタップした時の挙動
    //-----------------------------------------
    binding.layoutLoginInput.setSafeClickListener {
      hideLoginInput()
    }

    //-----------------------------------------
    // ログイン画面を消す
    //-----------------------------------------
    binding.btnClose.setSafeClickListener {
      hideLoginInput()
    }

    //-----------------------------------------
    // ログインボタン
    //-----------------------------------------
    binding.btnLogin.setSafeClickListener {

      // バリデーションチェック
      var isValidation = true
      val idStr = binding.editLoginId.text.toString()
      val pwStr = binding.editPassword.text.toString()
      // Each empty case gets its own message: an empty ID with a password shows error_no_loginid,
      // a password gap shows error_no_password, and both empty shows error_login_form_short.
      if (TextUtils.isEmpty(idStr) && !TextUtils.isEmpty(pwStr)) {
        isValidation = false
        val view: View? = findRootView()
        if (view != null) {
          Snackbar.make(view, R.string.error_no_loginid, Snackbar.LENGTH_SHORT).show()
        }
      } else if (!TextUtils.isEmpty(idStr) && TextUtils.isEmpty(pwStr)) {
        isValidation = false
        val view: View? = findRootView()
        if (view != null) {
          Snackbar.make(view, R.string.error_no_password, Snackbar.LENGTH_SHORT).show()
        }
      } else if (TextUtils.isEmpty(idStr) && TextUtils.isEmpty(pwStr)) {
        isValidation = false
        val view: View? = findRootView()
        if (view != null) {
          Snackbar.make(view, R.string.error_login_form_short, Snackbar.LENGTH_SHORT).show()
        }
      }
      if (isValidation) {
        // With no network, only a toast is shown and the button stays enabled.
        if (!NetworkUtils.isNetworkConnect(context)) {
          val view: View? = findRootView()
          if (view != null) {
            ToastHelper.showNoNetworkToast(view)
          }
        } else {
          // ログインボタンを無効化
          binding.btnLogin.isEnabled = false

          // ログイン処理開始
          val loginId = binding.editLoginId.text.toString()
          val password = binding.editPassword.text.toString()

          // ログイン中画面を表示
          if (progressDialog == null) {
            progressDialog = ProgressDialogFragment(true)
          }
          progressDialog?.message = getString(R.string.message_loading_login)
          // Showing a fragment on an activity that is finishing is skipped.
          if (!isFinishing) {
            progressDialog?.show(supportFragmentManager, "progress")
          }

          model.loginClient.login(context, loginId, password)
        }
      }
    }

    //-----------------------------------------
    // docomo IDでログイン
    //-----------------------------------------
    binding.btnNewLoginDocomo.setSafeClickListener {
      if (!NetworkUtils.isNetworkConnect(context)) {
        val view: View? = findRootView()
        if (view != null) {
          ToastHelper.showNoNetworkToast(view)
        }
      } else {
        viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.LOGIN_D)

        val intent = Intent(this, DocomoLoginActivity::class.java)
        // Request code 10102; onActivityResult finishes this screen whatever code comes back.
        startActivityForResult(intent, 10102)
        overridePendingTransition(R.anim.right_to_left, R.anim.hold)
      }
    }

    //-----------------------------------------
    // パスワードを忘れた方 → webブラウザで開く
    //-----------------------------------------
    binding.textPasswordForget.setSafeClickListener {
      val uri = Uri.parse("https://account.example/Users/password_reset_request")
      val intent = Intent(Intent.ACTION_VIEW, uri)
      startActivity(intent)
      overridePendingTransition(R.anim.right_to_left, R.anim.hold)
    }

    //-----------------------------------------
    // テキストのサイズ変更
    //-----------------------------------------
    binding.editLoginId.addTextChangedListener(TextSizeWatcher(binding.editLoginId))
    // Each field gets two watchers, one for size and one for validity, and both run on every
    // change.
    binding.editLoginId.addTextChangedListener(LoginIdWatcher())
    binding.editPassword.addTextChangedListener(TextSizeWatcher(binding.editPassword))
    binding.editPassword.addTextChangedListener(PasswordLengthWatcher())

    // ログインボタン状態を更新
    updateLoginButtonState()

    // Called last, so the screen opens with the panel hidden, the keyboard closed and the hide
    // listener on the overlay.
    hideLoginInput()
  }

  // プログレスダイアログを閉じる
  fun dismissProgressDialog() {
    // Copied to a local so the null check holds for the mutable property; the reference is kept so
    // the next login reuses the same dialog.
    val dialog = progressDialog
    if (dialog != null && !isFinishing) {
      dialog.dismiss()
    }
  }

  private fun updateLoginButtonState() {
    val enableBtn = isLoginIdValid && isPasswordValid
    binding.btnLogin.isEnabled = enableBtn
  }

  /**
   * The suppression covers setting a touch listener on the overlay without a performClick call.
   */
  @SuppressLint("ClickableViewAccessibility")
  private fun hideLoginInput() {
    KeyboardUtils.hideKeyboard(this)
    binding.layoutLoginInput.visibility = View.GONE
    binding.loginBackground.bringToFront()

    // タッチリスナーを設定
    binding.touchOverlay.setOnTouchListener(HideLoginInputTouchListener())
  }

  /**
   * ログインIDテキスト入力チェックリスナー
   */
  private inner class LoginIdWatcher : TextWatcher {
    override fun beforeTextChanged(
      s: CharSequence,
      start: Int,
      count: Int,
      after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      // An email check runs first on the trimmed field text; a match is valid and skips the phone
      // rules.
      val loginId = binding.editLoginId.text.toString().trim()
      if (EmailOrPhoneChecker.isEmail(loginId)) {
        isLoginIdValid = true
        binding.editLoginId.setTextColor(ContextCompat.getColor(context, R.color.title_green))
        updateLoginButtonState()
        return
      }

      // Dashes are stripped before the phone check, so "090-1234-5678" counts as a phone number,
      // but because the raw text has dashes it is rejected with a snackbar; "09012345678" is
      // accepted.
      val phoneNumber = s.toString().replace("-", "")
      if (EmailOrPhoneChecker.isPhoneNumber(phoneNumber)) {
        if (s.toString().contains("-")) {
          isLoginIdValid = false
          binding.editLoginId.setTextColor(ContextCompat.getColor(context, R.color.error_text))
          val view: View? = findRootView()
          if (view != null) {
            Snackbar.make(view, R.string.error_invalid_loginmail, Snackbar.LENGTH_SHORT).show()
          }
          updateLoginButtonState()
          return
        } else {
          // ログインIDフラグのチェック
          isLoginIdValid = true
          binding.editLoginId.setTextColor(ContextCompat.getColor(context, R.color.title_green))
          updateLoginButtonState()
          return
        }
      }

      // ログインIDフラグのチェック
      isLoginIdValid = false
      binding.editLoginId.setTextColor(ContextCompat.getColor(context, R.color.error_text))
      updateLoginButtonState()
    }

    override fun afterTextChanged(s: Editable) {
    }
  }

  /**
   * パスワードテキスト入力チェックリスナー
   */
  private inner class PasswordLengthWatcher : TextWatcher {
    override fun beforeTextChanged(
      s: CharSequence,
      start: Int,
      count: Int,
      after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      val password = s.toString()
      // Only length is checked: 7 characters is invalid and red, 8 or more is valid and green.
      if (password.length < 8) {
        isPasswordValid = false
        binding.editPassword.setTextColor(ContextCompat.getColor(context, R.color.error_text))
        updateLoginButtonState()
        return
      } else {
        isPasswordValid = true
        binding.editPassword.setTextColor(ContextCompat.getColor(context, R.color.title_green))
        updateLoginButtonState()
      }
    }

    override fun afterTextChanged(s: Editable) {
    }
  }

  /**
   * テキストのサイズ変更チェックリスナー
   */
  private inner class TextSizeWatcher(val textView: EditText?) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      // An empty field uses the default size; any text switches it to the larger bold size, both
      // given in pixels.
      if (TextUtils.isEmpty(s)) {
        val size = resources.getDimension(R.dimen.default_text_size_meki)
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
      } else {
        val size = resources.getDimension(R.dimen.big_active_textboldsize_meki)
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
      }
    }

    override fun afterTextChanged(s: Editable) {
    }
  }

  @Override
  override fun onDestroy() {
    super.onDestroy()

    // Pending login and user-data calls are cancelled when the activity is destroyed.
    model.loginClient.cancelLogin()
    model.userDataClient.cancelUserDataCall()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Both branches finish, so any result returned to this screen closes it.
    when (requestCode) {
      10101 -> finish()
      else -> finish()
    }
  }

  @Override
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed()
        true
      }

      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onStart() {
    super.onStart()
    // Sends a screen-view hit named after this class each time the activity becomes visible.
    val tracker = (application as KarteApplication).telemetryClient
    tracker.setScreenName(LoginSelectActivity::class.java.name)
    tracker.send(HitBuilders.ScreenViewBuilder().build())
  }
}
