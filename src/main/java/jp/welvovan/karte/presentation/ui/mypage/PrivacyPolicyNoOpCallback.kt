/*
 * Supplies a callback that ignores both of its Boolean flags.
 */
package jp.welvovan.karte.presentation.ui.mypage

internal val PrivacyPolicyNoOpCallback: (Boolean, Boolean) -> Unit = { isPositive, isNegative -> }
