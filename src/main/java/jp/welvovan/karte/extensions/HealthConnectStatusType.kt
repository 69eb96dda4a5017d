package jp.welvovan.karte.extensions

/**
 * Health Connectの利用可否
 */
enum class HealthConnectStatusType {
    // 利用可能
    SDK_AVAILABLE,
    // 利用不可
    SDK_UNAVAILABLE,
    // 利用不可（要Health Connectアップデート）
    SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED
}
