/*
 * Lists the linked health-data services with their string codes; of() reports whether a string
 * matches any of them.
 */
package jp.welvovan.karte.models.devices

import kotlin.jvm.JvmStatic

/**
 * 健康データサービス連携のサービスコードを示す
 */
enum class DeviceServiceCode(val serviceCode: String) {
    FITBIT("fbt"),
    HEALTHCONNECT("healthConnect"),
    SMBG("ark"),
    HEALTHPLANET("tnt");

    companion object {
        /**
         * ServiceCodeの値が存在するかどうか
         *
         * @param serviceCode サービスコード
         * @return 存在する場合 true / 存在しない場合 false
         */
        @JvmStatic
        fun of(serviceCode: String): Boolean {
            // Exact, case-sensitive match, e.g. "FBT" returns false.
            return values().any { it.serviceCode == serviceCode }
        }
    }
}
