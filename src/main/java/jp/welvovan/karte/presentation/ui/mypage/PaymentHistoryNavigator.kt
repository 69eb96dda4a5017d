/*
 * Opens the payment history screen each time paymentDone fires; requireContext throws if the
 * fragment is detached.
 */
package jp.welvovan.karte.presentation.ui.mypage

import android.content.Intent
import jp.welvovan.karte.presentation.ui.payment.PaymentHistoryActivity

internal class PaymentHistoryNavigator(private val fragment: MyPageFragment): (Unit) -> Unit {
    override fun invoke(t: Unit) {
        fragment.startActivity(Intent(fragment.requireContext(), PaymentHistoryActivity::class.java))
    }
}
