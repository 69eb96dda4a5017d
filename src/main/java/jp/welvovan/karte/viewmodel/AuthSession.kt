/*
 * A plain holder that creates one LoginModel and one UserModel per instance, so both live exactly
 * as long as the session object.
 */
package jp.welvovan.karte.viewmodel

import jp.welvovan.karte.models.LoginModel
import jp.welvovan.karte.models.UserModel

/**
 * The login and user calls of one sign-up screen, kept together: the login model holds the tokens
 * the login returned, the user model the PIN calls and the user data.
 */
class AuthSession {

    val loginModel: LoginModel = LoginModel()

    val userModel: UserModel = UserModel()
}
