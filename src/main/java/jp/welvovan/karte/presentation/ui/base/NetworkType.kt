/*
 * Lists the connection states: none, mobile or Wi-Fi.
 */
package jp.welvovan.karte.presentation.ui.base

enum class NetworkType {
    /**
     * 非通信状態。
     */
    NONE,
    /**
     * mobileによる通信。
     */
    MOBILE,
    /**
     * wifiによる通信。
     */
    WIFI
}
