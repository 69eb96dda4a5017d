/*
 * Receives the outcome of loading the user's data after a login. Success opens home; otherwise the
 * screen is reset so that login can be retried. Both error outcomes share showRetry with different
 * messages, and a cancel only resets.
 */
package jp.welvovan.karte.presentation.ui.login.login_select

import android.content.Intent
import com.google.android.material.snackbar.Snackbar
import di.AppComponentProvider
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.models.UserModel
import jp.welvovan.karte.presentation.ui.home.HomeActivity

/**
 * Outcome of reading the logged-in user's data for [activity]. Once LoginModel2 has stored the
 * account, home opens as the root of a new task; otherwise the progress closes with a message and
 * the user can try again.
 */
class UserDataListener(private val activity: LoginSelectActivity) : UserModel.UserDataListener {

    override fun onSuccess() {
        // The analytics event is sent before navigating, so it is recorded only for a completed
        // login.
        AppComponentProvider.from(activity).trackerUseCase.sendEvent(FirebaseAnalyticsEventType.LOGIN_DONE_WELVOVAN)
        activity.dismissProgressDialog()
        val intent = Intent(activity.applicationContext, HomeActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK removes every activity of the task, so pressing back from
            // home cannot return to login.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            // This extra tells home that it was opened straight after a login.
            putExtra("CALLED_BY_LOGIN", true)
        }
        activity.startActivity(intent)
        activity.finish()
    }

    override fun onOtherServiceRegistered() {
        // An account already registered with another service gets its own message, with the same
        // retry reset.
        showRetry(R.string.error_other_service_registered)
    }

    override fun onFailed() {
        showRetry(R.string.dialog_server_error_message)
    }

    override fun onCanceled() {
        activity.dismissProgressDialog()
        activity.binding.btnLogin.isEnabled = true
    }

    private fun showRetry(messageId: Int) {
        activity.dismissProgressDialog()
        activity.binding.btnLogin.isEnabled = true
        activity.findRootView()?.let { view ->
            Snackbar.make(view, messageId, Snackbar.LENGTH_SHORT).show()
        }
    }
}
