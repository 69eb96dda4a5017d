/*
 * Runs the new-account sign-up screen: two text watchers check the login ID and password as the
 * user types, and they set flags that together enable the register button. Pressing the button,
 * when the network is reachable, disables it and passes both values to the view model. This screen
 * then observes the view model's loading, success and error events. On success it saves the
 * credentials with a PIN-input status to the local database and moves to the passcode screen. On
 * failure it shows an error dialog, and tappable phrases in the description open the terms screen
 * or a PDF.
 */
package jp.welvovan.karte.presentation.ui.login.new_account_register

import com.google.android.gms.analytics.HitBuilders
import android.app.AlertDialog
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import autolink.AutoLinkMode
import autolink.CustomLinkMode
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.db.DatabaseHelper
import databinding.ActivityNewAccountRegistBinding
import di.AppComponentProvider
import dialog.NegativeButtonListener
import inputfilter.LoginIdInputFilter
import inputfilter.PasswordInputFilter
import javax.inject.Inject
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.constants.NewRegisterStatus
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.extensions.observeEvent
import jp.welvovan.karte.extensions.setOnSafeClick
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.login.pass_code_input.PassCodeInputActivity
import jp.welvovan.karte.presentation.ui.terms_service.add_register.AddResgiterTermsOfServiceActivity
import jp.welvovan.karte.utils.NetworkUtils
import util.CancelClickListener
import util.DialogPositiveListener
import util.EmailOrPhoneChecker
import util.ToastHelper

class NewAccountRegisterActivity : BaseActivity() {
   /**
    * Accepts the login ID when it is an email, or a phone number written without hyphens, and
    * otherwise colours the text with the error colour.
    */
   inner class UserNameTextWatcher  : TextWatcher {
  override fun afterTextChanged(s: Editable) {
  }

  override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
  }

  /**
   * The email test runs on the trimmed field text, while the phone test runs on the raw text with
   * hyphens stripped. For example, a number typed with hyphens passes the phone test once they are
   * removed, but the raw text still contains "-". That input takes the second branch, stays
   * invalid and shows the hyphen snackbar. Every branch ends by recomputing the button state.
   */
  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
   if (!EmailOrPhoneChecker.isEmail(binding.userNameInput.text.toString().trim())) {
    if (!EmailOrPhoneChecker.isPhoneNumber(s.toString().replace("-", ""))) {
     isUserNameValid = false
     binding.userNameInput.setTextColor(ContextCompat.getColor(this@NewAccountRegisterActivity, R.color.dnd_text_color))
     updateRegisterButton()
    } else if (s.toString().contains("-")) {
     isUserNameValid = false
     binding.userNameInput.setTextColor(ContextCompat.getColor(this@NewAccountRegisterActivity, R.color.dnd_text_color))
     this@NewAccountRegisterActivity.findRootView()?.let {
      Snackbar.make(it, R.string.login_email_hyphen_error_text, Snackbar.LENGTH_SHORT).show()
     }
     updateRegisterButton()
    } else {
     isUserNameValid = true
     binding.userNameInput.setTextColor(ContextCompat.getColor(this@NewAccountRegisterActivity, R.color.black))
     updateRegisterButton()
    }
   } else {
    isUserNameValid = true
    binding.userNameInput.setTextColor(ContextCompat.getColor(this@NewAccountRegisterActivity, R.color.black))
    updateRegisterButton()
   }
  }

 }
 private inner class PasswordTextWatcher : TextWatcher {
  override fun afterTextChanged(s: Editable) {
  }

  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
  }

  /**
   * Only length is checked here: seven characters stays invalid and eight or more is accepted,
   * since the allowed characters are limited separately by the input filter.
   */
  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
   if (s.toString().length < 8 ) {
    isPasswordValid = false
    binding.passwordInput.setTextColor(ContextCompat.getColor(this@NewAccountRegisterActivity, R.color.dnd_text_color))
    updateRegisterButton()
   } else {
    isPasswordValid = true
    binding.passwordInput.setTextColor(ContextCompat.getColor(this@NewAccountRegisterActivity, R.color.black))
    updateRegisterButton()
   }
  }
 }

 @Inject
 lateinit var viewModelFactory: ViewModelProvider.Factory
/**
 * Both flags start false, so the button stays disabled until each field has passed its watcher at
 * least once.
 */
private var isUserNameValid : Boolean = false
 private var isPasswordValid : Boolean = false
 /**
  * Lazy, so the factory must already be assigned when it is first read; onCreate assigns it before
  * anything touches the view model.
  */
 private val viewModel: NewAccountRegisterViewModel by lazy {
  ViewModelProvider(this, viewModelFactory).get<NewAccountRegisterViewModel>(
   NewAccountRegisterViewModel::class.java
  )
 }
 lateinit var binding: ActivityNewAccountRegistBinding

 override fun onCreate(savedInstanceState: Bundle?) {
  super.onCreate(savedInstanceState)
  // The factory is fetched from the component by hand here and must come before any view model
  // access below.
  viewModelFactory = AppComponentProvider.getComponent(applicationContext).appComponent.viewModelFactoryProvider.get()
  binding = DataBindingUtil.setContentView(
   this,
   R.layout.activity_new_account_regist
  )

  binding.setLifecycleOwner(this)
  setSupportActionBar(binding.toolbar)
  supportActionBar?.setDisplayHomeAsUpEnabled(true)
  supportActionBar?.setDisplayShowHomeEnabled(true)
  val autoLinkModes = arrayOf<AutoLinkMode>(
   CustomLinkMode(
    getString(R.string.consent_by_register_terms), getString(R.string.consent_by_register_white_paper)
   )
  )
  binding.termsText.run {
   addAutoLinkMode(*autoLinkModes)
   customModeEnabled = true
   setCustomModeColor(ContextCompat.getColor(this.context, R.color.main_blue_color))
   setText(getString(R.string.login_new_account_create_description))

   // The tapped phrase is matched against the same two strings that were registered as custom link
   // modes, so any other text does nothing.
   onItemClick = {when(it.text){
    getString(R.string.consent_by_register_white_paper) -> {
     // Opens the white paper in a viewer once the user confirms
     val openWhitePaper = { isPositive: Boolean, _: Boolean, _: Boolean ->
      if (isPositive) {
       val intent = Intent(Intent.ACTION_VIEW)
       intent.setDataAndType(Uri.parse("https://app-vendor.example/security/iso27017/whitepaper.pdf"), "application/pdf")
       intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
       this@NewAccountRegisterActivity.startActivity(intent)
      }
     }
     // One callback is shared by the positive, cancel and negative handlers, and it only opens the
     // viewer when its first argument is true.
     AlertDialog.Builder(this@NewAccountRegisterActivity)
      .setMessage( this@NewAccountRegisterActivity.getString(R.string.dialog_browser_confirm_message))
      .setPositiveButton(R.string.modal_yes, DialogPositiveListener(openWhitePaper))
      .setOnCancelListener(CancelClickListener(openWhitePaper))
      .setNegativeButton(R.string.first_display_set_up_cancel_text, NegativeButtonListener(openWhitePaper, 1))
      .show()
    }
    getString(R.string.consent_by_register_terms) -> {
     viewModel.trackerUseCase.trackEvent(FirebaseAnalyticsEventType.NEW_ACCOUNT_TERMS_SERVICE)
     startActivity(Intent(this@NewAccountRegisterActivity, AddResgiterTermsOfServiceActivity::class.java))
    }

   }}
  }
  binding.userNameInput.filters = arrayOf(LoginIdInputFilter())
  binding.passwordInput.filters = arrayOf(PasswordInputFilter())
  // Raises the overlay above its siblings so that it draws on top of the form.
  binding.overlay.bringToFront()
  binding.progressBar.indeterminateDrawable
   .setColorFilter(ContextCompat.getColor(this,R.color.warning_color), PorterDuff.Mode.SRC_IN)
  // Applies the initial disabled state before any text has been typed.
  updateRegisterButton()

  binding.btnTemporaryRegister.setOnSafeClick {
   if ( NetworkUtils.isNetworkConnect(this@NewAccountRegisterActivity)) {
    // The button is disabled during the request so that repeated taps cannot send the request
    // twice; the success-false and error-message handlers turn it back on.
    binding.btnTemporaryRegister.isEnabled = false
    viewModel.registerNewUser(binding.userNameInput.text.toString(), binding.passwordInput.text.toString())
   } else {
    // With no connection, no request is sent and the button stays enabled.
    this@NewAccountRegisterActivity.findRootView()?.let {
     ToastHelper.show(it)
    }
   }
  }
  binding.userNameInput.addTextChangedListener(UserNameTextWatcher())
  binding.passwordInput.addTextChangedListener(PasswordTextWatcher())
  binding.passwordInput.imeOptions = EditorInfo.IME_ACTION_DONE



  viewModel.loadingEvent.observeEvent(this) { isLoading ->
   if (isLoading) {
    showLoading(true)
   } else {
    hideLoading()
   }
  }

  // A true result records the NowPinInput step together with the typed ID and password. The screen
  // then starts the passcode screen with CLEAR_TOP and NEW_TASK and finishes itself, so Back does
  // not return to this form.
  viewModel.registerSuccess.observeEvent(this) { success ->
   if (success) {
    val dbHelper = DatabaseHelper.getInstance(applicationContext)
    dbHelper.saveRegisterState(
     NewRegisterStatus.NowPinInput.rawValue,
     binding.userNameInput.text.toString(),
     binding.passwordInput.text.toString(),
     false
    )
    val intent = Intent(this, PassCodeInputActivity::class.java)
    intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
     or Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    finish()
    overridePendingTransition(
     R.anim.anim_slide_in_right,
     R.anim.anim_slide_out_left
    )
   } else {
    binding.btnTemporaryRegister.isEnabled = true
    val message = getString(R.string.dialog_server_error_message)
    showErrorDialog(message)
   }
  }

  // Shows the input-validation message for this event; unlike the other failure paths, it does not
  // re-enable the button.
  viewModel.registerError.observeEvent(this) {
   showErrorDialog(getString(R.string.dialog_input_valid_error_message))
  }

  viewModel.errorMessage.observeEvent(this) {
   binding.btnTemporaryRegister.isEnabled = true
   // The event payload is cast to String, so a payload of any other type would throw here.
   showErrorDialog(it as String)
  }
 }

 private fun updateRegisterButton() {
  // Called after every watcher change, so the button reflects the latest result of both checks.
  binding.btnTemporaryRegister.isEnabled = isUserNameValid && isPasswordValid
 }

 private fun showErrorDialog(message: String) {
  // A no-op callback, because the error dialog only needs to close.
  val callback = { _: Boolean, _: Boolean, _: Boolean -> }
  AlertDialog.Builder(this)
   .setMessage(message)
   .setPositiveButton(R.string.modal_yes, DialogPositiveListener(callback))
   .setOnCancelListener(CancelClickListener(callback))
   .show()
 }

 override fun onOptionsItemSelected(item: MenuItem): Boolean {
  when (item.itemId) {
   android.R.id.home -> {
    onBackPressed()
    // Uses the reverse slide direction from the forward transition to the passcode screen.
    overridePendingTransition(
     R.anim.anim_slide_in_left,
     R.anim.anim_slide_out_right
    )
    return true
   }
   else -> return super.onOptionsItemSelected(item)
  }
 }

 override fun onResume() {
  super.onResume()
  // Sent on every resume, so returning from the terms screen counts as a new screen view.
  viewModel.trackerUseCase.trackScreen(this,FirebaseAnalyticsScreenType.NEW_ACCOUNT)
 }

 override fun onStart() {
  // The screen name is set before the hit is built and sent, so the screen view is recorded under
  // this activity's class name.
  super.onStart()
  (application as KarteApplication).telemetryClient.setScreenName(this::class.java.name)
  (application as KarteApplication).telemetryClient.send(HitBuilders.ScreenViewBuilder().build())
 }
}
