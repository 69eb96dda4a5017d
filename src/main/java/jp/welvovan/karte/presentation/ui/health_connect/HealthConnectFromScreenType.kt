/*
 * Names the screen that a Health Connect permission flow was opened from.
 */
package jp.welvovan.karte.presentation.ui.health_connect

enum class HealthConnectFromScreenType {
    COOPERATION_SETTING_INIT,
    COOPERATION_SETTING_CONNECT,
    MOTION,
}
