package jp.welvovan.karte.models

import android.content.Context

import androidx.annotation.Keep

import jp.welvovan.karte.R
import jp.welvovan.karte.network.AccessTokenInterceptor
import jp.welvovan.karte.network.ApiClientFactory

import util.Logger

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

import jp.welvovan.karte.db.DatabaseHelper

/**
 * 認証モデル
 *
 * @constructor
 * インスタンス化
 */
class LoginModel {
  /**
   * プロパティ
   */
  private var callLogin: Call<LoginResponse>? = null
  /**
   * These listeners are nullable, and when one is unset its results are dropped without notice.
   */
  private var callLogout: Call<Void>? = null
  var loginListener: LoginListener? = null
  /**
   * This is assigned only after a 2xx login that carries both tokens. Reading it earlier throws
   * UninitializedPropertyAccessException, so check hasAccessToken first.
   */
  lateinit var loginResponse: LoginResponse
  /**
   * This is set for every received HTTP response, errors included. A network failure leaves the
   * previous attempt's code in place.
   */
  var loginResponseCode: Int? = null
  var logoutListener: LogoutListener? = null

  /**
   * ログインをキャンセルする
   */
  fun cancelLogin() {
    // Cancelling makes Retrofit call onFailure with isCanceled true, which reports onCanceled.
    // This does nothing before the first login.
    callLogin?.cancel()
  }

  /**
   * ログアウトをキャンセルする
   */
  fun cancelLogout() {
    callLogout?.cancel()
  }

  /**
   * アクセストークンを保持しているか
   */
  fun hasAccessToken(): Boolean {
    // Nothing in this class un-initializes loginResponse, so this stays true after a logout.
    return this::loginResponse.isInitialized
  }

  /**
   * ログインを実行する
   */
  fun login(context: Context, userName: String, password: String): Boolean {
    val factory = GsonConverterFactory.create()
    val apiClient = ApiClientFactory.create(context, factory, null)
    val loginService = apiClient.create(LoginService::class.java)
    val loginRequest =
      LoginRequest(
        userName,
        password,
        context.getString(R.string.client_id),
        context.getString(R.string.client_secret)
      )
    // This replaces any earlier call, which cancelLogin can then no longer reach.
    callLogin = loginService.login(loginRequest)
    callLogin?.enqueue(object : Callback<LoginResponse> {
      /**
       * Called when the request could not be executed due to cancellation, a connectivity problem or
       * timeout. Because networks can fail during an exchange, it is possible that the remote server
       * accepted the request before the failure.
       *
       * @param call Retrofitオブジェクト
       * @param t 例外
       */
      override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
        // Listener exceptions are caught and logged here, so they never escape the Retrofit
        // callback.
        try {
          if (call?.isCanceled() == true) {
            loginListener?.onCanceled()
          } else {
            loginListener?.onFailed()
          }
        } catch (e: Exception) {
          Logger.log("### e:[$e] ###")
        }
      }

      /**
       * Invoked for a received HTTP response.
       *
       * Note: An HTTP response may still indicate an application-level failure such as a 404 or 500.
       * Call [Response.isSuccessful] to determine if the response indicates success.
       *
       * @param call Retrofitオブジェクト
       * @param response レスポンス
       */
      override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
        try {
          /*
           * ここで受け取っているレスポンスの種類
           * 1. accessTokenが取得できる
           * 　　→これが真っ当なログイン
           * 2. ログインに失敗している
           * 　　2-1. エラーコードが返却される
           * 　　2-2. エラーコードが返却されない
           */
          loginResponseCode = response?.code()
          if (response?.isSuccessful == true) {
            /* トークンが揃っていない場合は失敗扱い */
            val access: String? = response.body()?.access_token
            val refresh: String? = response.body()?.refresh_token
            // A 2xx response without both tokens counts as a failure and leaves loginResponse
            // untouched.
            if (access == null || refresh == null) {
              loginListener?.onFailed()
              return
            }
            if (response!!.body() != null) {
              loginResponse = response.body()!!
            }
            loginListener?.onSuccess()
          } else {
            /* エラーの種別を取得する */
            var isFailureAuthentication = false
            // This matches text inside the error body, not the HTTP status. A body containing
            // "401" and "message" means temporary registration. "400" is checked first, so a body
            // with both numbers is an authentication failure.
            response?.errorBody()?.string()?.let {
              if (it.contains("400") && it.contains("message")) {
                /* ログインに完全に失敗している */
                isFailureAuthentication = true
              } else if (it.contains("401") && it.contains("message")) {
                /* 仮登録時のログイン */
                loginListener?.onTemporaryRegistered()
                // Returning here skips the onFailed fallback below.
                return
              }
            }
            // A null error body, or one without these markers, ends in onFailed.
            if (isFailureAuthentication) {
              loginListener?.onAuthenticationFailed()
            } else {
              loginListener?.onFailed()
            }
          }
        } catch (ex: Exception) {
          Logger.log("### e:[$ex] ###")
        }
      }
    })
    // This is always true and is returned before the request completes, so the outcome arrives
    // only through loginListener.
    return true
  }

  /**
   * ログアウトを実行する
   */
  fun logout(context: Context, accessToken: String): Boolean {
    val factory = GsonConverterFactory.create()
    // The given accessToken goes to AccessTokenInterceptor on a client built just for this
    // request, not through ApiClientFactory.
    val accessTokenInterceptor = AccessTokenInterceptor(accessToken)
    @Suppress("DEPRECATION") val okHttpClient = OkHttpClient.Builder().addInterceptor(accessTokenInterceptor).build()
    @Suppress("SpellCheckingInspection") val retrofit =
      Retrofit.Builder().baseUrl("https://api.example").addConverterFactory(factory).client(okHttpClient)
    val apiClient = retrofit.build()
    val loginService = apiClient.create(LoginService::class.java)
    // This overwrites callLogout, so only the latest logout can be cancelled.
    callLogout = loginService.logout()
    callLogout?.enqueue(object : Callback<Void> {
      /**
       * Called when the request could not be executed due to cancellation, a connectivity problem or
       * timeout. Because networks can fail during an exchange, it is possible that the remote server
       * accepted the request before the failure.
       *
       * @param call Retrofitオブジェクト
       * @param t 例外
       */
      override fun onFailure(call: Call<Void>?, t: Throwable?) {
        try {
          if (call?.isCanceled() == true) {
            logoutListener?.onCanceled()
          } else {
            logoutListener?.onFailed()
          }
        } catch (e: Exception) {
          Logger.log("### e:[$e] ###")
        }
      }

      /**
       * Invoked for a received HTTP response.
       *
       * Note: An HTTP response may still indicate an application-level failure such as a 404 or 500.
       * Call [Response.isSuccessful] to determine if the response indicates success.
       *
       * @param call Retrofitオブジェクト
       * @param response レスポンス
       */
      override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
        try {
          if (response?.isSuccessful == true) {
            logoutListener?.onSuccess()
          } else {
            logoutListener?.onFailed()
          }
        } catch (ex: Exception) {
          Logger.log("### e:[$ex] ###")
        }
      }
    })
    // This is always true, so the outcome arrives only through logoutListener.
    return true
  }

  /**
   * アカウントのデータをローカルから削除する
   */
  fun logoutAccount(db: DatabaseHelper, id: Int) {
    // This removes local data only, and no server request is made.
    db.deleteAccount(id)
  }

  /**
   * ログインアカウントをローカルに保存する
   */
  fun storeAccount(
    context: Context,
    loginResponse: LoginResponse,
    userDataResponse: UserModel.UserDataResponse,
    acceptAgreement: Boolean,
    acceptAutoLogin: Boolean
  ) {
    val db = DatabaseHelper.getInstance(context.applicationContext)
    // id!! throws NullPointerException when the id is null, and then nothing is saved.
    db.saveAccount(
      userDataResponse.id!!,
      userDataResponse.height,
      userDataResponse.weight,
      loginResponse.access_token,
      loginResponse.expires_in,
      loginResponse.refresh_token,
      userDataResponse.user.email,
      userDataResponse.user.name_family,
      userDataResponse.user.name_given,
      userDataResponse.user.birthday,
      userDataResponse.user.sex,
      userDataResponse.user.phoneno,
      userDataResponse.cooperated_at,
      acceptAgreement,
      acceptAutoLogin
    )
  }

  /**
   * ログインリスナー
   */
  interface LoginListener {
    /**
     * Fired when the error body contains "400" and "message".
     */
    fun onAuthenticationFailed()
    fun onCanceled()
    fun onFailed()
    fun onSuccess()
    /**
     * Fired when the error body contains "401" and "message".
     */
    fun onTemporaryRegistered()
  }

  /**
   * ログアウトリスナー
   */
  interface LogoutListener {
    fun onCanceled()
    fun onFailed()
    fun onSuccess()
  }

  /**
   * サービスインターフェイス
   */
  interface LoginService {
    /**
     * ログイン
     * @param param リクエストパラメータ
     * @return ログインレスポンス
     */
    @POST("/api/v2/user/login")
    @JvmSuppressWildcards
    fun login(@Body param: LoginRequest): Call<LoginResponse>

    /**
     * ログアウト
     * @return Void
     */
    @POST("/api/v2/patient/logout")
    fun logout(): Call<Void>
  }

  /**
   * リクエストパラメータ
   *
   * @param username ユーザ名
   * @param password パスワード
   * @param client_id クライアントID
   * @param client_secret クライアントシークレット
   */
  @Keep
  data class LoginRequest(
    val username: String,
    val password: String,
    val client_id: String,
    val client_secret: String
  )

  /**
   * ログインレスポンス
   *
   * @param token_type
   * @param access_token
   * @param expires_in
   * @param refresh_token
   */
  @Keep
  data class LoginResponse(
    val token_type: String,
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String
  )
}
