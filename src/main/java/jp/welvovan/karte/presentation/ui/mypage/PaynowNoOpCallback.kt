/*
 * Supplies a callback that ignores both of the payment dialog's flags.
 */
package jp.welvovan.karte.presentation.ui.mypage

internal val PaynowNoOpCallback: (Boolean, Boolean) -> Unit = { isPositive, isNegative -> }
