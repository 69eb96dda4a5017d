/*
 * Callbacks that chain the sign-up PIN screen's network steps. A correct PIN starts a login with
 * the registered name and password, and a successful login fetches the user data with the access
 * token from the login response. When the user data arrives, the screen saves it and moves on.
 * Every failure ends the loading state and shows a long Snackbar through showFailure, while a
 * cancel only hides the loading. The other listeners cover re-sending the code and its
 * confirmation dialog, the log-out that always returns to the login top, and the touch listeners
 * that block or pass touches on the loading overlay.
 */
package jp.welvovan.karte.presentation.ui.login.pass_code_input

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.rootView
import jp.welvovan.karte.models.LoginModel
import jp.welvovan.karte.models.UserModel
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment

/** Ends the loading state of the PIN screen and tells the user what went wrong. */
private fun PassCodeInputActivity.showFailure(messageResId: Int) {
    // Loading is hidden even when rootView is null and the message is dropped, so a failure never
    // leaves the screen stuck in its loading state.
    hideLoading()
    rootView?.let { Snackbar.make(it, messageResId, Snackbar.LENGTH_LONG).show() }
}

/** The PIN check: a right PIN logs the new account in with the name and password it registered with. */
class PinAuthenticationListener(private val activity: PassCodeInputActivity) : UserModel.PinAuthenticationListener {
    override fun onSuccess() {
        // Loading is not hidden here, because the next step of the chain continues under it. The
        // name and password are read from registrationData, so they must be filled before the PIN
        // check runs.
        activity.session.loginModel.login(activity, activity.registrationData.username, activity.registrationData.password)
    }

    override fun onFailed() = activity.showFailure(R.string.dialog_server_error_message)

    override fun onCanceled() = activity.hideLoading()

    override fun onAuthenticationFailed() = activity.showFailure(R.string.error_wrong_pin)

    /**
     * The response code is not used, so every server error shows the same generic message.
     */
    override fun onServerErrorFailed(responseCode: Int) = activity.showFailure(R.string.dialog_server_error_message)
}

/** The login after the PIN check: with the tokens in hand the user data is fetched. */
class LoginListener(private val activity: PassCodeInputActivity) : LoginModel.LoginListener {
    override fun onSuccess() {
        // The access_token is read from loginModel's loginResponse, so this step depends on the
        // login having stored its response before onSuccess is called.
        activity.session.userModel.getUserData(activity, activity.session.loginModel.loginResponse.access_token)
    }

    override fun onAuthenticationFailed() = activity.showFailure(R.string.login_error_authentication_failed)

    override fun onCanceled() = activity.hideLoading()

    override fun onFailed() = activity.showFailure(R.string.dialog_server_error_message)

    /**
     * A temporarily registered account gets the generic server error message, the same as
     * onFailed.
     */
    override fun onTemporaryRegistered() = activity.showFailure(R.string.dialog_server_error_message)
}

/** The user data after the login: stored with the tokens, then the profile screen opens. */
class UserDataListener(private val activity: PassCodeInputActivity) : UserModel.UserDataListener {
    override fun onSuccess() {
        // This is the only place where the chain's loading ends on success, and it ends before the
        // user is saved and the screen changes.
        activity.hideLoading()
        activity.saveUserAndNavigateToRegister()
    }

    override fun onFailed() = activity.showFailure(R.string.dialog_server_error_message)

    override fun onCanceled() = activity.hideLoading()

    override fun onOtherServiceRegistered() = activity.showFailure(R.string.login_error_other_service_registered)
}

/** The re-sent code: the re-send button comes back whatever the outcome. */
class PinRequestListener(private val activity: PassCodeInputActivity) : UserModel.PinRequestListener {
    /**
     * A null id re-enables the button and shows no message, which is the cancel case.
     */
    private fun done(messageResId: Int?) {
        activity.binding.btnCodeRequest.isEnabled = true
        messageResId ?: return
        activity.rootView?.let { Snackbar.make(it, messageResId, Snackbar.LENGTH_LONG).show() }
    }

    override fun onSuccess() = done(R.string.pin_reissue_success_message)

    override fun onFailed() = done(R.string.dialog_server_error_message)

    override fun onCanceled() = done(null)

    override fun onPostFailed() = done(R.string.dialog_server_error_message)
}

/** The log-out on leaving the sign-up: whatever the server says, the user goes back to the login top. */
class LogoutListener(private val activity: PassCodeInputActivity) : LoginModel.LogoutListener {
    override fun onCanceled() = activity.navigateToLoginTop()

    override fun onFailed() = activity.navigateToLoginTop()

    override fun onSuccess() = activity.navigateToLoginTop()
}

/** The "send the code again" question: yes asks the server for a new code, no brings the button back. */
class ReissueDialogListener(private val activity: PassCodeInputActivity) : AlertDialogFragment.AlertDialogFragmentListener {
    override fun onPositive() {
        // The button is not re-enabled here; it stays disabled until the re-send request reports
        // its outcome to done.
        activity.session.userModel.requestPin(activity, activity.registrationData.username)
    }

    override fun onNegative() {
        activity.binding.btnCodeRequest.isEnabled = true
    }

    /**
     * The dialog's neutral answer does nothing.
     */
    override fun onNeutral() {}
}

/** Swallows every touch on the loading overlay. */
class TouchBlockingListener : View.OnTouchListener {
    /**
     * Returning true consumes the event, so views under the overlay never receive it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}

/** Lets touches on the (hidden) overlay through. */
class TouchPassthroughListener : View.OnTouchListener {
    /**
     * Returning false leaves the event unconsumed, so it reaches the views beneath.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}
