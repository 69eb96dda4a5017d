/*
 * Two inner clients chain one sign-in. LoginClient's success callback starts UserDataClient with
 * the login response, so the screen should set listeners on both before calling login. Each client
 * owns its own model and replaces that model's listener on every call, wrapping the screen's
 * listener. Each cancel method stops only the call of its own client's model.
 */
package jp.welvovan.karte.viewmodel

import android.content.Context
import jp.welvovan.karte.constants.NewRegisterStatus
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.models.LoginModel
import jp.welvovan.karte.models.UserModel

/**
 * Log-in with a Welvovan ID: [loginClient] posts the id and password (LoginModel.login), and on
 * success [userDataClient] reads the user's patient data (UserModel.getUserData) with the new token
 * and stores the account in [db]. A login of a temporarily registered account stores the
 * registration state (NowPinInput with the id and password), so the pass-code screen can go on.
 * The screen's listeners hear every outcome after this model has stored what it gives.
 */
class LoginModel2(private val db: DatabaseHelper) {

    val loginClient = LoginClient()
    val userDataClient = UserDataClient()

    inner class LoginClient {
        private val loginModel = LoginModel()
        // Null until setLoginListener is called; events that arrive before then are dropped by the
        // safe calls.
        private var listener: LoginModel.LoginListener? = null

        fun setLoginListener(listener: LoginModel.LoginListener) {
            this.listener = listener
        }

        fun login(context: Context, userName: String, password: String): Boolean {
            loginModel.loginListener = object : LoginModel.LoginListener {
                override fun onSuccess() {
                    // The screen hears login success before the user data call starts, so this
                    // onSuccess always comes before any UserDataClient result.
                    listener?.onSuccess()
                    // Reads loginResponse when the callback runs, after LoginModel has filled it
                    // for this login.
                    userDataClient.getUserData(context, loginModel.loginResponse)
                }

                override fun onTemporaryRegistered() {
                    // Stored before the screen is told, so the screen's handler can already read
                    // the saved state.
                    db.saveRegisterState(NewRegisterStatus.NowPinInput.rawValue, userName, password, false)
                    listener?.onTemporaryRegistered()
                }

                override fun onAuthenticationFailed() {
                    listener?.onAuthenticationFailed()
                }

                override fun onCanceled() {
                    listener?.onCanceled()
                }

                override fun onFailed() {
                    listener?.onFailed()
                }
            }
            // The returned Boolean is LoginModel.login's own result, passed through unchanged.
            return loginModel.login(context, userName, password)
        }

        fun cancelLogin() {
            loginModel.cancelLogin()
        }
    }

    inner class UserDataClient {
        /**
         * A separate LoginModel from LoginClient's; only its storeAccount is used here.
         */
        private val loginModel = LoginModel()
        private val userModel = UserModel()
        private var listener: UserModel.UserDataListener? = null

        fun setUserDataListener(listener: UserModel.UserDataListener) {
            this.listener = listener
        }

        /** Reads the patient data of the account that [loginResponse] logged in, and stores the account. */
        fun getUserData(context: Context, loginResponse: LoginModel.LoginResponse): Boolean {
            userModel.userDataListener = object : UserModel.UserDataListener {
                override fun onSuccess() {
                    // The account is stored, then the registration status is cleared, and only
                    // then is the screen told, so the screen always sees a finished sign-in.
                    loginModel.storeAccount(context, loginResponse, userModel.userDataResponse, true, false)
                    db.updateRegistrationStatus(NewRegisterStatus.NoStatus.rawValue, null, null, true)
                    listener?.onSuccess()
                }

                override fun onOtherServiceRegistered() {
                    listener?.onOtherServiceRegistered()
                }

                override fun onFailed() {
                    listener?.onFailed()
                }

                override fun onCanceled() {
                    listener?.onCanceled()
                }
            }
            // Uses the access token of the response it was given, not one read from the database.
            return userModel.getUserData(context, loginResponse.access_token)
        }

        fun cancelUserDataCall() {
            userModel.cancelUserDataCall()
        }
    }
}
