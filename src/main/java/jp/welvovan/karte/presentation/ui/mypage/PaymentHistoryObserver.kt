/*
 * Rebuilds the optional payment rows from the latest histories. It first drops any card-info and
 * history rows, then inserts both only when histories is non-empty, directly after the row that
 * follows the payment heading.
 */
package jp.welvovan.karte.presentation.ui.mypage

import jp.welvovan.karte.R
import jp.welvovan.karte.models.payment.PaymentHistoryModel

internal class PaymentHistoryObserver(private val fragment: MyPageFragment): (List<PaymentHistoryModel>) -> Unit {
    override fun invoke(histories: List<PaymentHistoryModel>) {
        // Computed before removal; the removed rows come after the heading, so its index is
        // unaffected. With the initial rows the heading is at 7, so limit is 9, just after Pay.
        val limit = fragment.indexOfItemType(MyPageItemType.CategoryPayment) + 2

        fragment.items.removeAll(PaymentStatusItemFilter)

        if (histories.isNotEmpty()) {
            fragment.items.add(limit, MyPageFragment.MyPageItem(
                fragment.getString(R.string.mypage_item_card_info_edit),
                MyPageItemType.CardInfoEdit.rawValue,
                true
            ))
            fragment.items.add(limit + 1, MyPageFragment.MyPageItem(
                fragment.getString(R.string.mypage_item_payment_history),
                MyPageItemType.PaymentHistory.rawValue,
                true
            ))
        }
    }
}
