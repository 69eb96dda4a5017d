/*
 * Each index equals the list position CooperationModel's Fitbit getters read that menu from.
 */
package jp.welvovan.karte.models.devices

/**
 * Fitbitメニューリストアイテム
 */
enum class FitbitMenuCode(val menuCode: String, val index: Int) {
    ACTIVITY("activity", 0),
    SLEEP("sleep", 1)
}
