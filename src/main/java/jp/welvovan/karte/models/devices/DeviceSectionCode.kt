/*
 * Maps each data section to the string held in its serviceCode field.
 */
package jp.welvovan.karte.models.devices

/**
 * 健康データサービス連携のセクションコードを示す
 */
enum class DeviceSectionCode(val serviceCode: String) {
    ACTIVITY("activity_section"),
    SMBG("ark_section"),
    HEALTHPLANET("tnt_section")
}
