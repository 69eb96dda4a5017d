/*
 * Supplies a callback that ignores both of the maintenance dialog's flags.
 */
package jp.welvovan.karte.presentation.ui.mypage

internal val MaintenanceNoOpCallback: (Boolean, Boolean) -> Unit = { isPositive, isNegative -> }
