/*
 * Matches the card-info-edit and payment-history rows, which PaymentHistoryObserver removes before
 * re-adding them.
 */
package jp.welvovan.karte.presentation.ui.mypage

internal object PaymentStatusItemFilter: (MyPageFragment.MyPageItem) -> Boolean {
    override fun invoke(item: MyPageFragment.MyPageItem): Boolean {
        return item.type == MyPageItemType.CardInfoEdit.rawValue || item.type == MyPageItemType.PaymentHistory.rawValue
    }
}
