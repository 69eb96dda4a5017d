package jp.welvovan.karte.infra.repository.auth

import connection.ConnectionModel
import jp.welvovan.karte.models.user.NewRegisterResponseModel
import retrofit2.Call

// Infrastructure層: リポジトリのインターフェース
interface AuthRepository {

    // 認証トークンを要求する
    fun requestAuthToken(bodyEmail: String): Call<ConnectionModel?>

    // 新規ユーザーを登録する
    fun registerNewUser(apiKey: String, bodyEmail: String): Call<NewRegisterResponseModel?>
    
}
