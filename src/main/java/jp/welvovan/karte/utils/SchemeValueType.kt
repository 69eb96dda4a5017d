/*
 * Maps a URI scheme and authority pair to a known action type.
 */
package jp.welvovan.karte.utils

import util.Logger

/**
 * Schemeパターンの定義
 */
enum class SchemeValueType constructor(val typeValue: String, val authority: String) {
    CreditUpdate("mykarte_cu", "credit_update"),
    CreditRegister("mykarte_cr", "credit_register"),

    PaymentComplete("mykarte_p", "payment_complete");

    /**
     * Every constant uses this same scheme, so the constants differ in matching only by authority.
     */
    val scheme = "mykarte"
    companion object {
        /**
         * @param scheme スキーム
         * @param authority オーソリティ
         * @return 対応するタイプ
         */
        fun fromSchemeAndAuthority(scheme: String, authority: String): SchemeValueType? {
            // Logs both inputs, then scans the constants in declaration order and returns the
            // first whose scheme and authority both equal the inputs exactly. For example, the
            // shared scheme with "credit_register" yields CreditRegister, while an unknown
            // authority returns null.
            Logger.log("### isMatch scheme:[$scheme] authority:[$authority] ###")
            for (type: SchemeValueType in SchemeValueType.values()) {
                if (type.scheme == scheme && type.authority == authority) {
                    return type
                }
            }
            return null
        }
    }
}
