/*
 * Screens share a loading dialog, a main-thread Handler, the wiring of a BaseViewModel's
 * navigation and toast events, and help and login navigation. They also register as the screen
 * that receives pushes while in front. Many methods are extra names that forward to a few
 * implementations. Behaviour changes therefore belong in showLoading, hideLoading, bindViewModel
 * and moveToLogin. onResume and onPause keep KarteFirebaseMessagingService.currentBaseActivity
 * pointing at the resumed screen, or at null.
 */
package jp.welvovan.karte.presentation.ui.base

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.help.HelpActivity
import jp.welvovan.karte.presentation.ui.help.HelpWebViewActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import jp.welvovan.karte.services.KarteFirebaseMessagingService

/**
 * Base of the app's screens: an AppCompatActivity, so they get the support action bar, fragments and
 * the Material theme.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Non-null from showLoading until hideLoading clears it.
     */
    private var loadingDialog: Dialog? = null

    /** Posts work (a push message) to this screen's thread. */
    open val handler: Handler? = Handler(Looper.getMainLooper())

    /** The screen in front receives push messages. */
    override fun onResume() {
        super.onResume()
        // The last resumed screen overwrites any earlier registration.
        KarteFirebaseMessagingService.currentBaseActivity = this
    }

    override fun onPause() {
        // The identity check stops a screen that pauses after another has resumed from clearing
        // the newer screen's registration.
        if (KarteFirebaseMessagingService.currentBaseActivity === this) KarteFirebaseMessagingService.currentBaseActivity = null
        super.onPause()
    }

    /** Shows a spinner over the screen; [cancelable] lets back close it. A second call keeps the first. */
    open fun showLoading(cancelable: Boolean) {
        // On a finishing screen, nothing is shown.
        if (loadingDialog?.isShowing == true || isFinishing) return
        loadingDialog = Dialog(this).apply {
            setContentView(ProgressBar(this@BaseActivity))
            // A transparent window background leaves only the progress bar visible over the
            // screen.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(cancelable)
            // Touches outside never close it. Only back can, and only when cancelable is true.
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /** Closes the spinner of [showLoading]. */
    open fun hideLoading() {
        // Does nothing when no spinner exists. Clearing the field lets the next showLoading create
        // a fresh dialog.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /** Same as [showLoading]. */
    fun showProgress(isCloseButton: Boolean) = showLoading(isCloseButton)

    /** Same as [hideLoading]. */
    open fun hideProgress() = hideLoading()

    /** Acts on the view model's common events: screens to start and messages to show. */
    fun bindViewModel(viewModel: BaseViewModel) {
        // Both event streams start the intent they carry; a null value is ignored.
        viewModel.startActivityEvent.observe(this) { intent: Intent? -> intent?.let { startActivity(it) } }
        viewModel.intentEvent.observe(this) { intent: Intent? -> intent?.let { startActivity(it) } }
        viewModel.toastMessage.observe(this) { message: String? ->
            message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        }
    }

    /** Same as [bindViewModel]. */
    fun observeEvents(viewModel: BaseViewModel) = bindViewModel(viewModel)

    override fun onDestroy() {
        // Closes any spinner still up, so the dialog does not outlive its activity.
        hideLoading()
        super.onDestroy()
    }

    /** Starts [intent] (the version-up screen of the common checks). */
    fun navigateTo(intent: Intent) = startActivity(intent)

    /** Lets the window resize for the keyboard, so a page's input fields stay in view. */
    fun setupWindow() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /** Opens the help page at [url] in the help web view. */
    fun showHelp(url: String) {
        startActivity(Intent(this, HelpWebViewActivity::class.java).putExtra("IMAGE_URL_KEY", url))
    }

    /** Shows the help image at [url] on the help screen, under [title]. */
    fun showHelpImage(url: String, title: String = "") {
        startActivity(Intent(this, HelpActivity::class.java).putExtra("image_resource", url).putExtra("key_title", title))
    }

    /** After a log-out: the login screen as the root of a new task, this screen closed. */
    fun moveToLogin() {
        val intent = Intent(this, LoginTopActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every screen of the task, so back from the login screen
        // cannot return into the logged-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /** Same as [moveToLogin]. */
    fun moveToLoginScreen() = moveToLogin()

    /** Same as [moveToLogin]: the log-in top is where the app is introduced. */
    fun gotoIntroduction() = moveToLogin()

    /** Same as [showLoading]. */
    fun onLoadingStart(cancelable: Boolean) = showLoading(cancelable)

    /** Same as [hideLoading]. */
    fun onLoadingFinished() = hideLoading()
}
