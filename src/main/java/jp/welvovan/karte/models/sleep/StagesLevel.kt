/*
 * Sleep stages, each tied to a fixed integer level from 1 to 4.
 */
package jp.welvovan.karte.models.sleep

enum class StagesLevel(val level: Int) {
    LIGHT(1),
    DEEP(2),
    REM(3),
    WAKENING(4),
}
