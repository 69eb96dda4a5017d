/*
 * Supplies a callback that ignores all three dialog result flags.
 */
package jp.welvovan.karte.presentation.ui.mypage

internal val AlertMessageNoOpCallback: (Boolean, Boolean, Boolean) -> Unit = { isPositive, isCancel, isShowNext -> }
