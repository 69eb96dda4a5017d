/*
 * Wraps the auth API: one call exchanges a token for the account's tokens, and the other registers
 * an account from a user name and a password. Both return Retrofit calls that have not been
 * started, cast to nullable bodies; the cast is unchecked because generic types are erased at run
 * time.
 */
package jp.welvovan.karte.infra.repository.auth

import android.content.Context
import connection.ConnectionModel
import jp.welvovan.karte.infra.api.auth.AuthApi
import jp.welvovan.karte.models.user.NewRegisterResponseModel
import jp.welvovan.karte.models.user.NewUserRegisterRequestModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class AuthRepositoryImpl(context: Context) : AuthRepository {

    private val api = ApiClientFactory.createApi(context, AuthApi::class.java)

    // The token taken from the consent page is exchanged for the account's tokens.
    @Suppress("UNCHECKED_CAST")
    override fun requestAuthToken(bodyEmail: String): Call<ConnectionModel?> =
        api.loginAs(bodyEmail) as Call<ConnectionModel?>

    // The user name is a mail address or a phone number; the other argument is the password.
    @Suppress("UNCHECKED_CAST")
    override fun registerNewUser(apiKey: String, bodyEmail: String): Call<NewRegisterResponseModel?> {
        // Any "@" makes the value an email, so it fills email and leaves phoneno null; a value
        // without "@" fills phoneno. The profile fields are always null here.
        val isEmail = apiKey.contains("@")
        val request = NewUserRegisterRequestModel(
            email = if (isEmail) apiKey else null,
            phoneno = if (isEmail) null else apiKey,
            password = bodyEmail,
            nameFamily = null,
            nameGiven = null,
            sex = null,
            birthday = null
        )
        return api.registerUser(request) as Call<NewRegisterResponseModel?>
    }
}
