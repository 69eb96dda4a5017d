/*
 * Runs an in-app web consent flow for a partner device account and turns its login result into a
 * locally stored user, then routes to either new-user registration or the home screen. onCreate
 * wires the view model factory, binding and toolbar, then loads the consent page into a WebView
 * only when a network is present. The view model's LiveData drives the rest: a patient result is
 * saved through DatabaseHelper and ends this screen, while an error shows a snackbar. The
 * shouldReleaseOnDestroy flag, shared between the success paths and onDestroy, decides whether
 * cookies are cleared on teardown.
 */
package jp.welvovan.karte.presentation.ui.login.docomo_login

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebSettings
import androidx.appcompat.app.ActionBar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.utils.NetworkUtils
import id.ProgressDialogFragment
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.NewRegisterStatus
import jp.welvovan.karte.constants.NewUserInfoType
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.login.new_user_info_register.NewUserInfoRegisterActivity
import jp.welvovan.karte.ui.activity.NetworkCheckActivity
import util.Logger
import util.ToastHelper
import di.AppComponentProvider
import databinding.ActivityDocomoLoginBinding
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.db.saveNewUser
import jp.welvovan.karte.db.updateRegisterStatus

/**
 * Suppresses the lint warning raised by enabling JavaScript on the WebView in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
class DocomoLoginActivity : NetworkCheckActivity() {
    /**
     * Although marked for injection, the field is assigned by hand in onCreate, so it must be set
     * before viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Lazy, so it resolves only on the first observe call in onCreate, after viewModelFactory has
     * been assigned; reading it earlier would throw an uninitialized lateinit error.
     */
    private val viewModel: DocomoLoginViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(DocomoLoginViewModel::class.java)
    }

    private lateinit var binding: ActivityDocomoLoginBinding
    /**
     * Starts true so an abandoned or failed login clears cookies in onDestroy; both success paths
     * set it false before navigating away.
     */
    private var shouldReleaseOnDestroy = true
    private var actionBar: ActionBar? = null
    private var backNavigationEnabled = false
    /**
     * Created once by showProgress and never reset to null, so later showProgress calls do nothing
     * while this field holds a dialog.
     */
    private var progressDialog: ProgressDialogFragment? = null
    private lateinit var mDb: DatabaseHelper


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clearCookies()

        viewModelFactory =
            AppComponentProvider[applicationContext].appComponent.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_docomo_login)
        binding.lifecycleOwner = this

        setSupportActionBar(findViewById(R.id.toolbar))

        actionBar = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        mDb = DatabaseHelper.getInstance(this)

        shouldCheckNetwork = false
        // set webView
        if (NetworkUtils.isNetworkConnect(this)) {
            showProgress()
            // Removes every cookie and clears the cache, including disk files, so the consent page
            // starts with no earlier session.
            CookieManager.getInstance().removeAllCookies(null)
            binding.webView.clearCache(true)

            binding.webView.settings.apply {
                javaScriptEnabled = true
                // LOAD_NO_CACHE makes every load go to the network; together with the wide
                // viewport and overview mode, the page is scaled to the screen width.
                cacheMode = WebSettings.LOAD_NO_CACHE
                defaultTextEncodingName = "UTF-8"
                loadWithOverviewMode = true
                useWideViewPort = true
            }
            binding.webView.setVerticalScrollbarOverlay(true)
            binding.webView.isVerticalScrollBarEnabled = false
            binding.webView.setHorizontalScrollbarOverlay(true)
            binding.webView.isHorizontalScrollBarEnabled = false
            binding.webView.webViewClient = DocomoWebViewClient(this)

            // appendEncodedPath adds the path segments without re-encoding the slashes, giving a
            // single URL under the base host.
            val uriBuilder = Uri.parse("https://app.example").buildUpon().apply {
                appendEncodedPath("api/v2/patient/devices/docomo/consent")
            }
            val url = uriBuilder.toString()
            Logger.log("### url:[$url] ###")
            binding.webView.loadUrl(url)
        } else {
            // Offline case: no progress dialog is shown and no page is loaded, only a toast on the
            // root view.
            findRootView(this)?.let { view ->
                ToastHelper.show(view)
            }
        }

        viewModel.connectionPatientResult.observe(this) { t ->
            val (tokenResult, patient) = t
            // A missing sex (or a missing user, since the safe call then yields null) is taken to
            // mean the profile is incomplete, so the new-user registration path runs.
            if (patient.user?.sex == null) {
                with(tokenResult) {
                    val tempMyKARTETokenType = tokenType
                    val tempMyKARTEAccessToken = accessToken
                    val tempMyKARTETokenExpired = expiresIn
                    val tempMyKARTERefreshToken = refreshToken
                    // Unlike the other branch, a null patient id stays null here rather than
                    // defaulting to 0.
                    val tempPatientId = patient.id?.toInt()
                    val tempDHeight = patient.height
                    val tempDWeight = patient.weight
                    val tempDMeasuredDate = patient.recordedAt
                    val tempCooperateDate = patient.cooperatedAt
                    val tempMyKARTEUserId = patient.user?.welvovanUserId?.toInt()
                    val tempMyKARTEUserEmail = patient.user?.email
                    val tempMyKARTEUserPhoneNo = patient.user?.phoneno
                    val tempMyKARTEUserFamilyName = patient.user?.nameFamily
                    val tempMyKARTEUserGivenName = patient.user?.nameGiven
                    val tempMyKARTEUserBirthDay = patient.user?.birthday
                    val tempMyKARTEUserSex = patient.user?.sex
                    val tempMyKARTEUserCreatedAt = patient.user?.createdAt
                    val tempMyKARTEUserUpdatedAt = patient.user?.updatedAt
                    val tempCoopStatus = true

                    dismissProgress()

                    viewModel.authUseCase.execute(NewUserInfoType.DOCOMO_USER)

                    // Stores the token and profile with the NowNewUserInformationRegistration
                    // status; registerType and userId are left null.
                    mDb.saveNewUser(
                        registerStatus = NewRegisterStatus.NowNewUserInformationRegistration.rawValue,
                        registerType = null,
                        userId = null,
                        token_type = tempMyKARTETokenType,
                        access_token = tempMyKARTEAccessToken,
                        expires_in = tempMyKARTETokenExpired,
                        refresh_token = tempMyKARTERefreshToken,
                        patient_id = tempPatientId,
                        height = tempDHeight,
                        weight = tempDWeight,
                        last_measured_date = tempDMeasuredDate,
                        cooperate_date = tempCooperateDate,
                        karte_id = tempMyKARTEUserId,
                        email = tempMyKARTEUserEmail,
                        phone_no = tempMyKARTEUserPhoneNo,
                        family_name = tempMyKARTEUserFamilyName,
                        given_name = tempMyKARTEUserGivenName,
                        birthday = tempMyKARTEUserBirthDay,
                        sex = tempMyKARTEUserSex,
                        karte_created_at = tempMyKARTEUserCreatedAt,
                        karte_updated_at = tempMyKARTEUserUpdatedAt,
                        is_dman_wake = tempCoopStatus
                    )
                    shouldReleaseOnDestroy = false
                    startActivity(
                        Intent(
                            this@DocomoLoginActivity,
                            NewUserInfoRegisterActivity::class.java
                        )
                    )
                    finish()
                    // Called right after finish so the bottom-in animation applies to the switch
                    // to the registration screen.
                    overridePendingTransition(
                        R.anim.home_bottom_in,
                        R.anim.none
                    )
                }
            } else {
                with(tokenResult) {
                    viewModel.trackerUseCase.track(FirebaseAnalyticsEventType.LOGIN_DONE_D)

                    // The !! calls cannot throw here: this branch runs only when patient.user?.sex
                    // is non-null, which requires user to be non-null.
                    mDb.saveUser(
                        patient.id?.toInt() ?: 0,
                        patient.height,
                        patient.weight,
                        accessToken,
                        expiresIn,
                        refreshToken,
                        patient.user!!.email,
                        patient.user!!.nameFamily,
                        patient.user!!.nameGiven,
                        patient.user!!.birthday,
                        patient.user!!.sex,
                        patient.user?.phoneno,
                        patient.cooperatedAt,
                        true,
                        false
                    )

                    dismissProgress()

                    // Resets the registration status to NoStatus with the showDFTUIFlag set, after
                    // the user row has been saved.
                    mDb.updateRegisterStatus(
                        NewRegisterStatus.NoStatus.rawValue,
                        null,
                        null,
                        showDFTUIFlag = true
                    )
                    shouldReleaseOnDestroy = false
                    // The application context needs FLAG_ACTIVITY_NEW_TASK; combined with
                    // CLEAR_TASK it empties the back stack, so Back from home cannot return to
                    // this login screen.
                    val intent = Intent(applicationContext, HomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent.putExtra("CALLED_BY_LOGIN", true)
                    startActivity(intent)
                    finish()
                }
            }
        }

        // On failure the WebView stays on its current page; only the progress dialog is closed and
        // a short server-error snackbar is shown.
        viewModel.loginError.observe(this) { t ->
            Logger.log("### connectionInfoError:[$t] ###")
            dismissProgress()
            findRootView(this)?.let { view ->
                Snackbar.make(
                    view,
                    applicationContext.getString(R.string.dialog_server_error_message),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onDestroy() {
        if (shouldReleaseOnDestroy) {
            clearCookies()
        }
        // Destroys the WebView on every teardown, whether or not cookies were cleared.
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps through WebView history only while backNavigationEnabled is true and history
        // exists; otherwise the default handling closes the activity.
        if (backNavigationEnabled && keyCode == KeyEvent.KEYCODE_BACK && binding.webView.canGoBack()) {
            actionBar!!.title = ""
            binding.webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The toolbar up arrow simply finishes the activity and does not go back in WebView
            // history.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    private fun showProgress() {
        try {
            // The null check stops a second dialog from being stacked; any exception from show is
            // swallowed, so the screen keeps going without a dialog.
            if (progressDialog == null) {
                progressDialog = ProgressDialogFragment(true)
                progressDialog?.message = getString(R.string.in_devicechange)
                progressDialog?.show(supportFragmentManager, "progress")
            }
        } catch (e: Exception) {
        }
    }

    private fun dismissProgress() {
        try {
            // The safe call makes this do nothing when no dialog was ever shown, for example in
            // the offline case.
            progressDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
