/*
 * Receives the login result for the login select screen and maps each outcome onto the screen's
 * progress dialog, login button and navigation. Both failures share showRetry and differ only in
 * their message. A cancel does the same reset without a message.
 */
package jp.welvovan.karte.presentation.ui.login.login_select

import android.content.Intent
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.models.LoginModel
import jp.welvovan.karte.presentation.ui.login.pass_code_input.PassCodeInputActivity

/**
 * Outcome of the log-in call of [activity]. A success waits (progress still shown) for the user
 * data that LoginModel2 reads next; a temporarily registered account goes on to the pass-code
 * input; a failure closes the progress, tells why and lets the user try again.
 */
class LoginListener(private val activity: LoginSelectActivity) : LoginModel.LoginListener {

    /**
     * Doing nothing keeps the progress dialog up and the button disabled until the user data
     * outcome arrives.
     */
    override fun onSuccess() {}

    override fun onTemporaryRegistered() {
        activity.dismissProgressDialog()
        val intent = Intent(activity.applicationContext, PassCodeInputActivity::class.java).apply {
            // CLEAR_TOP with NEW_TASK opens the pass-code screen without keeping screens above it,
            // and finish then removes this one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        activity.startActivity(intent)
        activity.finish()
    }

    override fun onAuthenticationFailed() {
        showRetry(R.string.dialog_authentication_failed)
    }

    override fun onFailed() {
        showRetry(R.string.dialog_server_error_message)
    }

    override fun onCanceled() {
        activity.dismissProgressDialog()
        // The button is turned back on so the user can log in again.
        activity.binding.btnLogin.isEnabled = true
    }

    private fun showRetry(messageId: Int) {
        activity.dismissProgressDialog()
        activity.binding.btnLogin.isEnabled = true
        // If no root view is found the message is skipped, but the reset above has already
        // happened.
        activity.findRootView()?.let { view ->
            Snackbar.make(view, messageId, Snackbar.LENGTH_SHORT).show()
        }
    }
}
