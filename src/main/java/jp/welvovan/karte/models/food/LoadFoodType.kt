/*
 * Names four food-list load modes: initial, older, newer and by calendar.
 */
package jp.welvovan.karte.models.food

enum class LoadFoodType {
    INIT,
    OLDER,
    NEWER,
    CALENDAR
}
