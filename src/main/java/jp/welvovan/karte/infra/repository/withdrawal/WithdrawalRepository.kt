package jp.welvovan.karte.infra.repository.withdrawal

import retrofit2.Call

/**
 * 退会リポジトリインターフェース
 */
interface WithdrawalRepository {
    /**
     * 退会処理を実行する
     * @return 退会処理結果を含むCall
     */
    fun withdraw(): Call<Void>
}
