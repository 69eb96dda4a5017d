package jp.welvovan.karte.presentation.ui.base

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity

/**
 * Base of the app's screens: an AppCompatActivity, so they get the support action bar, fragments and
 * the Material theme.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null

    /** Shows a spinner over the screen while a call runs; isCancelable lets back close it. */
    fun showLoading(isCancelable: Boolean) {
        if (loadingDialog?.isShowing == true || isFinishing) return
        loadingDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(ProgressBar(this@BaseActivity))
            setCancelable(isCancelable)
            show()
        }
    }

    /** Takes the spinner of showLoading away. */
    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /** The progress overlay of a running call; isCloseButton lets the user close it. */
    fun showProgress(isCloseButton: Boolean) = showLoading(isCloseButton)

    /** Takes the overlay of showProgress away. */
    fun hideProgress() = hideLoading()

    /** After a log-out: the login screen as the root of a new task, this screen closed. */
    fun moveToLogin() {
        val intent = Intent(this, LoginTopActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
