/*
 * Names the kinds of HTTP header the client can set; the enum holds only names, with no header
 * strings or values.
 */
package jp.welvovan.karte.infra.api

class KarteApiClient {

    /**
     * HTTP Header情報を定義
     */
    enum class HttpHeaderType {
        // ユーザーエージェントを定義
        USER_AGENT,

        // Accesstoken.
        ACCESS_TOKEN,

        // UUID
        UUID,

        // レスポンス状態(JSONとして受け取る)
        ACCEPT_JSON,

        // JSONフォーマット指定
        CONTENT_TYPE_JSON,

        AUTH_TYPE,
        PAYMENT_X_API_KEY
    }
}
