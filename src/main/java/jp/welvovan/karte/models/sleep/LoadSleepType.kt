/*
 * Lists the four ways a sleep load is requested: INIT, OLDER, NEWER, CALENDAR.
 */
package jp.welvovan.karte.models.sleep

enum class LoadSleepType {
    INIT,
    OLDER,
    NEWER,
    CALENDAR
}
