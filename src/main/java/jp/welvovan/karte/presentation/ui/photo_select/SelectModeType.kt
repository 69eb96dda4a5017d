/*
 * Names the two photo selection modes, each with an integer code.
 */
package jp.welvovan.karte.presentation.ui.photo_select

enum class SelectModeType(val mode: Int) {
    SINGLE(0),
    MULTIPLE(1)
}
