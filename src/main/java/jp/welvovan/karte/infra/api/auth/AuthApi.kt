/*
 * Retrofit calls for account setup: registering a new user, and logging in with an access token
 * placed in the URL path.
 */
package jp.welvovan.karte.infra.api.auth

import connection.ConnectionModel
import jp.welvovan.karte.models.user.NewRegisterResponseModel
import jp.welvovan.karte.models.user.NewUserRegisterRequestModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 利用者情報に関連するAPIをまとめたclass
 * ・ユーザ利用登録
 */
interface AuthApi {

    @POST("/api/v2/user")
    fun registerUser(@Body registerModel: NewUserRegisterRequestModel): retrofit2.Call<NewRegisterResponseModel>

    /**
     * The token travels in the path, not in a header, so it is part of the request URL.
     */
    @POST("/api/v2/patient/loginas/{accessToken}")
    fun loginAs(@Path("accessToken") accessToken: String): retrofit2.Call<ConnectionModel>
}
