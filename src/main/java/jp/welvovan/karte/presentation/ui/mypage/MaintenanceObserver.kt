/*
 * Shows the payment-maintenance message dialog each time retryEvent fires, and the result goes to
 * a callback that does nothing. requireActivity throws if the fragment is detached.
 */
package jp.welvovan.karte.presentation.ui.mypage

import jp.welvovan.karte.R
import util.CmnDialogHelper

internal class MaintenanceObserver(private val fragment: MyPageFragment): (Unit) -> Unit {
    override fun invoke(it: Unit) {
        val activity = fragment.requireActivity()

        CmnDialogHelper.showMessageDialog(
            activity,
            R.string.dialog_payment_maintenance_title,
            fragment.getString(R.string.dialog_payment_maintenance_message),
            MaintenanceNoOpCallback
        )
    }
}
