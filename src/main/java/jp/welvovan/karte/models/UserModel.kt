/*
 * UserModel runs the account-related HTTP calls: fetching the user's data, requesting a PIN and
 * confirming it against an email address or phone number, registering account information and
 * disclosure codes, and getting a one-time token. Each request method builds a Retrofit client,
 * either by hand with an AccessTokenInterceptor or through ApiClientFactory.createASaaSClient. It
 * stores the resulting Call in a field so the matching cancel method can abort it, then enqueues
 * it. Outcomes arrive asynchronously through listener fields that the caller sets before starting
 * the request. A successful user-data fetch is also kept in a lateinit field, and the user id is
 * saved to the default shared preferences.
 */
package jp.welvovan.karte.models

import android.content.Context
import androidx.annotation.Keep
import androidx.preference.PreferenceManager
import com.google.gson.annotations.SerializedName
import java.net.HttpURLConnection
import jp.welvovan.karte.network.AccessTokenInterceptor
import jp.welvovan.karte.network.ApiClientFactory
import util.EmailOrPhoneChecker
import util.Logger
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

class UserModel {
    /**
     * Each Call field holds only the most recent request of its kind. Starting the same request
     * again replaces the reference, so the cancel method can then reach only the latest call.
     */
    private var getUserDataCall: Call<UserDataResponse>? = null
    private var pinRequestCall: Call<Void>? = null
    private var pinAuthenticationCall: Call<Void>? = null
    private var accountInformationRegistrationCall: Call<UserDataResponse>? = null
    private var disclosureRegistrationCall: Call<Void>? = null
    /**
     * This listener is private and is set only through setOnetimeTokenListener, unlike the public
     * listener properties below. It must be set before getOnetimeToken is called, or the result is
     * dropped.
     */
    private var onetimeTokenListener: OnetimeTokenListener? = null
    private var onetimeTokenCall: Call<OnetimeTokenResponse>? = null

    /**
     * Set the listener before calling the matching request method. Every callback uses a safe
     * call, so a null listener silently discards the outcome.
     */
    var userDataListener: UserDataListener? = null
    var pinRequestListener: PinRequestListener? = null
    var pinAuthenticationListener: PinAuthenticationListener? = null
    var accountInformationRegistrationListener: AccountInformationRegistrationListener? = null
    var disclosureValidationListener: DisclosureValidationListener? = null
    var disclosureRegistrationListener: DisclosureRegistrationListener? = null
    var disclosureGroupListener: DisclosureGroupListener? = null
    var newRegisterListener: NewRegisterListener? = null
    /**
     * Assigned in getUserData whenever a 2xx response has a non-null body, even when the id turns
     * out to be null. Reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var userDataResponse: UserDataResponse
    /**
     * Assigned only when registration returns 2xx with a non-null body. A 2xx response with an
     * empty body still reports onSuccess but leaves this uninitialized.
     */
    lateinit var accountInformationRegisterResponse: UserDataResponse

    /**
     * onSuccess comes after the user id is written to preferences. onOtherServiceRegistered comes
     * when the body's id is null. onFailed covers an empty body, any non-2xx status and transport
     * errors. onCanceled comes after cancelUserDataCall.
     */
    interface UserDataListener {
        fun onSuccess()
        fun onFailed()
        fun onCanceled()
        fun onOtherServiceRegistered()
    }

    /**
     * Builds a client that sends the sanitized token plus a caller tag, then enqueues GET
     * /api/v2/patient. It returns true as soon as the call is queued, so the result says nothing
     * about the outcome.
     */
    fun getUserData(context: Context, accessToken: String): Boolean {
        // Only this method strips the token, for example "abc=def" becomes "abc". The other
        // authenticated requests pass the token as given.
        val sanitizedToken = sanitizeAccessToken(accessToken)
        val gson = GsonConverterFactory.create()
        val callerTagInterceptor = ApiClientFactory.CallerTagInterceptor(UserModel::class.java.simpleName)
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        // OkHttp runs application interceptors in the order they are added, so the token
        // interceptor runs before the caller tag interceptor.
        builder.addInterceptor(AccessTokenInterceptor(sanitizedToken))
        builder.addInterceptor(callerTagInterceptor)
        val retrofit = Retrofit.Builder()
        retrofit.baseUrl("https://api.example")
        retrofit.addConverterFactory(gson)
        retrofit.client(builder.build())
        val userService: UserService = retrofit.build().create(UserService::class.java)
        // The call is stored before enqueue so that cancelUserDataCall can abort it while it is in
        // flight.
        getUserDataCall = userService.getUserData()
        getUserDataCall?.enqueue(object : Callback<UserDataResponse> {
            override fun onResponse(call: Call<UserDataResponse>?, response: Response<UserDataResponse>?) {
                try {
                    // isSuccessful means a status from 200 to 299. A null response fails this
                    // check and goes to the else branch.
                    if (response?.isSuccessful == true) {
                        response.body().also { body ->
                            if (body == null) {
                                userDataListener?.onFailed()
                                return
                            }
                            // The body is stored before the id check, so the data is readable even
                            // on the onOtherServiceRegistered path.
                            userDataResponse = body
                            // A body without an id is reported as registered with another service.
                            // In that case no preference is written and onSuccess is not called.
                            if (userDataResponse.id == null) {
                                userDataListener?.onOtherServiceRegistered()
                                return
                            }
                            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                            with (preferences.edit()) {
                                // The integer id is stored as a string, for example 42 becomes
                                // "42". apply() writes to disk in the background, but the
                                // in-memory preferences already hold the value when onSuccess
                                // runs.
                                putString(WELVOVAN_USER_ID_KEY, userDataResponse.user.welvovan_user_id.toString())
                                apply()
                            }
                            userDataListener?.onSuccess()
                        }
                    } else {
                        // Every non-2xx status, 400 included, ends in onFailed.
                        response?.code().also {
                            when (it) {
                                HttpURLConnection.HTTP_BAD_REQUEST -> {
                                    userDataListener?.onFailed()
                                }
                                else -> userDataListener?.onFailed()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // An exception thrown here, including one from a listener, is only logged. The
                    // listener gets no further callback for this request.
                    Logger.log(e.toString() + "] ###")
                }
            }

            override fun onFailure(call: Call<UserDataResponse>?, t: Throwable?) {
                try {
                    // Retrofit reports a cancelled call through onFailure, so isCanceled is what
                    // separates a user cancel from a network error.
                    if (call?.isCanceled == true) {
                        userDataListener?.onCanceled()
                    } else {
                        userDataListener?.onFailed()
                    }
                } catch (e: Exception) {
                    Logger.log(e.toString() + "] ###")
                }
            }
        })
        return true
    }

    fun cancelUserDataCall() {
        getUserDataCall?.cancel()
    }

    /**
     * Sends the user name as the PIN target using a client from ApiClientFactory rather than one
     * built here. Returns true once the call is queued.
     */
    fun requestPin(context: Context, userName: String): Boolean {
        // An e-mail address goes into the email field, anything else into phoneno
        val body = if (EmailOrPhoneChecker.isEmail(userName)) {
            // Exactly one of the two fields is filled. Gson's default settings leave null fields
            // out of the JSON, so only email or phoneno is sent.
            PinRequestRequest(userName, null)
        } else {
            PinRequestRequest(null, userName)
        }
        val gson = GsonConverterFactory.create()
        val retrofit = ApiClientFactory.createASaaSClient(context, gson, null)
        val userService: UserService = retrofit.create(UserService::class.java)
        pinRequestCall = userService.requestPin(body)
        pinRequestCall?.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                try {
                    if (response?.isSuccessful == true) {
                        pinRequestListener?.onSuccess()
                    } else {
                        // Any non-2xx status is reported as onPostFailed, which keeps it apart
                        // from onFailed, used for transport errors.
                        pinRequestListener?.onPostFailed()
                    }
                } catch (e: Exception) {
                    Logger.log(e.toString() + "] ###")
                }
            }

            override fun onFailure(call: Call<Void>?, t: Throwable?) {
                try {
                    if (call?.isCanceled == true) {
                        pinRequestListener?.onCanceled()
                    } else {
                        pinRequestListener?.onFailed()
                    }
                } catch (e: Exception) {
                    Logger.log(e.toString() + "] ###")
                }
            }
        })
        return true
    }

    fun cancelPinRequestCall() {
        pinRequestCall?.cancel()
    }

    /**
     * Confirms the PIN code for the same email-or-phone user name used in requestPin, splitting it
     * into email or phoneno the same way.
     */
    fun authenticatePin(context: Context, userName: String, code: String): Boolean {
        val body = if (EmailOrPhoneChecker.isEmail(userName)) {
            PinAuthenticationRequest(userName, null, code)
        } else {
            PinAuthenticationRequest(null, userName, code)
        }
        val gson = GsonConverterFactory.create()
        val retrofit = ApiClientFactory.createASaaSClient(context, gson, null)
        val userService: UserService = retrofit.create(UserService::class.java)
        pinAuthenticationCall = userService.authenticatePin(body)
        pinAuthenticationCall?.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                try {
                    if (response?.isSuccessful == true) {
                        pinAuthenticationListener?.onSuccess()
                    } else {
                        response?.code().also {
                            when (it) {
                                // A 400 means the code was rejected and goes to
                                // onAuthenticationFailed. Any other non-2xx status is passed on
                                // with its number, for example onServerErrorFailed(500).
                                HttpURLConnection.HTTP_BAD_REQUEST -> pinAuthenticationListener?.onAuthenticationFailed()
                                else -> if (response != null) {
                                    pinAuthenticationListener?.onServerErrorFailed(response.code())
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.log(e.toString() + "] ###")
                }
            }

            override fun onFailure(call: Call<Void>?, t: Throwable?) {
                try {
                    if (call?.isCanceled == true) {
                        pinAuthenticationListener?.onCanceled()
                    } else {
                        pinAuthenticationListener?.onFailed()
                    }
                } catch (e: Exception) {
                    Logger.log(e.toString() + "] ###")
                }
            }
        })
        return true
    }

    fun cancelPinAuthenticationCall() {
        pinAuthenticationCall?.cancel()
    }

    /**
     * Posts the registration to /api/v2/patient with the token unmodified and without the caller
     * tag interceptor used by getUserData. Returns true once queued.
     */
    fun registerAccountInformation(
        context: Context,
        accessToken: String,
        request: AccountInformationRegistrationRequest
    ): Boolean {
        val gson = GsonConverterFactory.create()
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        builder.addInterceptor(AccessTokenInterceptor(accessToken))
        val retrofit = Retrofit.Builder()
        retrofit.baseUrl("https://api.example")
        retrofit.addConverterFactory(gson)
        retrofit.client(builder.build())
        val userService: UserService = retrofit.build().create(UserService::class.java)
        accountInformationRegistrationCall = userService.registerAccountInformation(request)
        accountInformationRegistrationCall?.enqueue(object : Callback<UserDataResponse> {
            override fun onResponse(
                call: Call<UserDataResponse>?,
                response: Response<UserDataResponse>?,
            ) {
                try {
                    if (response?.isSuccessful == true) {
                        // The response body is kept only when present. onSuccess is called either
                        // way, so a listener that reads accountInformationRegisterResponse must
                        // allow for an empty body.
                        response.body()?.also { body ->
                            accountInformationRegisterResponse = body
                        }
                        accountInformationRegistrationListener?.onSuccess()
                    } else {
                        accountInformationRegistrationListener?.onFailed()
                    }
                } catch (e: Exception) {
                    Logger.log(e.toString() + "] ###")
                }
            }

            override fun onFailure(call: Call<UserDataResponse>?, t: Throwable?) {
                try {
                    if (call?.isCanceled == true) {
                        accountInformationRegistrationListener?.onCanceled()
                    } else {
                        accountInformationRegistrationListener?.onFailed()
                    }
                } catch (e: Exception) {
                    Logger.log(e.toString() + "] ###")
                }
            }
        })
        return true
    }

    fun cancelAccountInformationRegistrationCall() {
        accountInformationRegistrationCall?.cancel()
    }

    interface AccountInformationRegistrationListener {
        fun onSuccess()
        fun onFailed()
        fun onCanceled()
    }

    /**
     * Posts the disclosure codes with the given access token. A 2xx response reports onSuccess and
     * any other status reports onFailed, and no response body is read.
     */
    fun registerDisclosure(context: Context, accessToken: String, request: DisclosureRequest): Boolean {
        val gson = GsonConverterFactory.create()
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        builder.addInterceptor(AccessTokenInterceptor(accessToken))
        val retrofit = Retrofit.Builder()
        retrofit.baseUrl("https://api.example")
        retrofit.addConverterFactory(gson)
        retrofit.client(builder.build())
        val userService: UserService = retrofit.build().create(UserService::class.java)
        disclosureRegistrationCall = userService.registerDisclosure(request)
        disclosureRegistrationCall?.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                try {
                    if (response?.isSuccessful == true) {
                        disclosureRegistrationListener?.onSuccess()
                    } else {
                        disclosureRegistrationListener?.onFailed()
                    }
                } catch (e: Exception) {
                    Logger.log(e.toString() + "] ###")
                }
            }

            override fun onFailure(call: Call<Void>?, t: Throwable?) {
                try {
                    if (call?.isCanceled == true) {
                        disclosureRegistrationListener?.onCanceled()
                    } else {
                        disclosureRegistrationListener?.onFailed()
                    }
                } catch (e: Exception) {
                    Logger.log(e.toString() + "] ###")
                }
            }
        })
        return true
    }

    /**
     * Aborts only the call most recently started by getOnetimeToken. Its listener then receives
     * onCanceled.
     */
    fun cancelOnetimeTokenCall() {
        onetimeTokenCall?.cancel()
    }

    fun setOnetimeTokenListener(listener: OnetimeTokenListener) {
        this.onetimeTokenListener = listener
    }

    /**
     * Posts to the token endpoint with the access token and returns nothing. Unlike the other
     * requests, its callbacks have no try/catch around them.
     */
    fun getOnetimeToken(context: Context, accessToken: String) {
        val gson = GsonConverterFactory.create()
        val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()

        httpClient.addInterceptor(AccessTokenInterceptor(accessToken))

        val retrofit = Retrofit.Builder()
        retrofit.baseUrl("https://api.example")
        retrofit.addConverterFactory(gson)
        retrofit.client(httpClient.build())
        val userService = retrofit.build().create(UserService::class.java)

        onetimeTokenCall = userService.getOnetimeToken()
        onetimeTokenCall?.enqueue(object : Callback<OnetimeTokenResponse> {
            override fun onResponse(
                call: Call<OnetimeTokenResponse>?,
                response: Response<OnetimeTokenResponse>?
            ) {
                // A non-2xx status, an empty body and a body without a "token" field all leave
                // onetimeToken null. All three are reported as a single onFailed.
                val onetimeToken = if (response!!.isSuccessful) {
                    response.body()?.onetimeToken
                } else {
                    null
                }

                if (onetimeToken == null) {
                    onetimeTokenListener?.onFailed()
                    return
                }

                onetimeTokenListener?.onSuccess(onetimeToken)
            }

            override fun onFailure(call: Call<OnetimeTokenResponse>?, t: Throwable?) {
                // A cancel made through cancelOnetimeTokenCall arrives here with isCanceled true
                // and is reported as onCanceled.
                if (call!!.isCanceled) {
                    onetimeTokenListener?.onCanceled()
                } else {
                    onetimeTokenListener?.onFailed()
                }
            }
        }
        )
    }

    interface OnetimeTokenListener {
        fun onSuccess(onetimeToken: String)
        fun onFailed()
        fun onCanceled()
    }

    interface PinRequestListener {
        fun onSuccess()
        fun onFailed()
        fun onCanceled()
        fun onPostFailed()
    }

    interface PinAuthenticationListener {
        fun onSuccess()
        fun onFailed()
        fun onCanceled()
        fun onAuthenticationFailed()
        fun onServerErrorFailed(responseCode: Int)
    }

    /**
     * The paths start with '/', so Retrofit resolves them against the root of the base URL's host.
     * GET and POST on /api/v2/patient read and register the same resource.
     */
    interface UserService {
        @POST("/api/v2/user/confirmationcode")
        fun requestPin(@Body body: PinRequestRequest): Call<Void>

        @POST("/api/v2/user/confirm")
        fun authenticatePin(@Body body: PinAuthenticationRequest): Call<Void>

        @POST("/api/v2/patient")
        fun registerAccountInformation(@Body body: AccountInformationRegistrationRequest): Call<UserDataResponse>

        @GET("/api/v2/patient")
        fun getUserData(): Call<UserDataResponse>

        @POST("/api/v2/patient/groups/patients")
        fun registerDisclosure(@Body body: DisclosureRequest): Call<Void>

        @POST("/api/v2/user/token/add")
        fun getOnetimeToken(): Call<OnetimeTokenResponse>
    }

    interface DisclosureValidationListener {
        fun onSuccess(request: DisclosureRequest)
        fun onFailed()
        fun onCanceled()
        fun onIllegalCodeFailed()
    }

    interface DisclosureRegistrationListener {
        fun onSuccess()
        fun onFailed()
        fun onCanceled()
    }

    interface DisclosureGroupListener {
        fun onSuccess(response: Response<DisclosureGroupResponse>?)
        fun onFailed()
        fun onCanceled()
    }


    /**
     * Maps the JSON field "token" to onetimeToken, which getOnetimeToken passes on to the
     * listener.
     */
    @Keep
    data class OnetimeTokenResponse(
        @SerializedName("id") val id: Int?,
        @SerializedName("token") val onetimeToken: String?
    )

    /**
     * Has the same fields as UserDataResponse except weight, and is sent as the body of the
     * registration POST.
     */
    @Keep
    data class AccountInformationRegistrationRequest(
        @SerializedName("id") val id: Int?,
        @SerializedName("height") var height: Number?,
        @SerializedName("target") val target: Target?,
        @SerializedName("recorded_at") val recorded_at: String?,
        @SerializedName("cooperated_at") val cooperated_at: String?,
        @SerializedName("user") val user: UserData
    )

    /**
     * Has no SerializedName annotations, so Gson uses the property names code1 to code4 and code
     * as JSON keys.
     */
    @Keep
    data class DisclosureRequest(
        val code1: String?,
        val code2: String?,
        val code3: String,
        val code4: String,
        val code: String) {
        companion object {
            /**
             * Used as DisclosureRequest.build { inputCode1 = "a"; inputCode2 = "b"; inputCode3 =
             * "c"; inputCode4 = "d"; inputCode = "e" }.
             */
            inline fun build(action: DisclosureRequestBuilder.() -> Unit): DisclosureRequest {
                return DisclosureRequestBuilder().apply(action).build()
            }
        }

        class DisclosureRequestBuilder {
            var inputCode1: String? = null
            var inputCode2: String? = null
            var inputCode3: String? = null
            var inputCode4: String? = null
            var inputCode: String? = null
            /**
             * All five inputs are required here, even though code1 and code2 accept null in the
             * constructor. Any unset input throws IllegalArgumentException, so a request with a
             * null code1 has to be built with the constructor directly.
             */
            fun build(): DisclosureRequest {
                return DisclosureRequest(inputCode1 ?: throw IllegalArgumentException("Required value was null."),
                        inputCode2 ?: throw IllegalArgumentException("Required value was null."),
                        inputCode3 ?: throw IllegalArgumentException("Required value was null."),
                        inputCode4 ?: throw IllegalArgumentException("Required value was null."),
                        inputCode ?: throw IllegalArgumentException("Required value was null."))
            }
        }
    }

    /**
     * Filled with either email or phoneno by authenticatePin, together with the code the user
     * entered.
     */
    @Keep
    data class PinAuthenticationRequest(val email: String?, val phoneno: String?, val code: String)
    @Keep
    data class PinRequestRequest(val email: String?, val phoneno: String?)
    /**
     * welvovan_user_id is the value getUserData stores under WELVOVAN_USER_ID_KEY.
     */
    @Keep
    data class UserData(
        @SerializedName("welvovan_user_id") val welvovan_user_id: Int,
        @SerializedName("email") var email: String?,
        @SerializedName("phoneno") var phoneno: String?,
        @SerializedName("name_family") var name_family: String?,
        @SerializedName("name_given") var name_given: String?,
        @SerializedName("birthday") var birthday: String?,
        @SerializedName("sex") var sex: Int?,
        @SerializedName("created_at") var created_at: String?,
        @SerializedName("updated_at") var updated_at: String?
    )
    @Keep
    data class Walking(
        @SerializedName("step_count") val step_count: Int?
    )

    @Keep
    data class Weight(
        @SerializedName("config_date") val config_date: String?,
        @SerializedName("target_date") val target_date: String?,
        @SerializedName("config_weight") val config_weight: Float?,
        @SerializedName("target_weight") val target_weight: Float?
    )
    @Keep
    data class Target(
        @SerializedName("weight") val weight: Weight?,
        @SerializedName("walking") val walking: Walking?
    )

    /**
     * A null id is the signal getUserData uses to report onOtherServiceRegistered. user is read
     * right after a successful fetch.
     */
    @Keep
    data class UserDataResponse(
        @SerializedName("id") val id: Int?,
        @SerializedName("height") val height: Float?,
        @SerializedName("weight") val weight: Float?,
        @SerializedName("target") val target: Target?,
        @SerializedName("recorded_at") val recorded_at: String?,
        @SerializedName("cooperated_at") val cooperated_at: String?,
        @SerializedName("user") val user: UserData,
    )

    /**
     * The JSON fields created_at and updated_at are read into properties named recorded_at and
     * cooperated_at.
     */
    @Keep
    data class DisclosureGroupResponse(
        @SerializedName("id") val id: Int?,
        @SerializedName("name") val name: String?,
        @SerializedName("created_at") val recorded_at: String?,
        @SerializedName("updated_at") val cooperated_at: String?,
    )

    interface NewRegisterListener {
        fun onSuccess()
        fun onFailed()
        fun onCanceled()
        fun onRegisterFailed()
        fun onAlreadyRegistered()
    }

    companion object {
        /**
         * The shared-preferences key under which getUserData stores the user id as a string.
         */
        @JvmField
        val WELVOVAN_USER_ID_KEY = "WELVOVAN_USER_ID_KEY"

        // Keeps only the part of the token before the first '='
        @kotlin.jvm.JvmStatic
        fun sanitizeAccessToken(accessToken: String): String {
            // split always returns at least one element, so index 0 never throws. A token without
            // '=' is returned unchanged.
            return accessToken.split("=")[0]
        }

    }
}
