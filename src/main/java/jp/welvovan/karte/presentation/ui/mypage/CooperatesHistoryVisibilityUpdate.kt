/*
 * A Runnable that adds or removes the two data-sharing rows in MyPageFragment's shared items list
 * and then redraws its RecyclerView.
 */
package jp.welvovan.karte.presentation.ui.mypage

import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.R

/**
 * Shows the data-sharing history and agreement rows under the data cooperation category when
 * [visible], and takes them out otherwise; the list is redrawn.
 */
internal class CooperatesHistoryVisibilityUpdate(
    private val fragment: MyPageFragment,
    private val visible: Boolean
) : Runnable {
    override fun run() {
        val items = fragment.items
        // Removing both rows first makes repeated runs safe: running twice with visible true still
        // leaves exactly one of each row.
        items.removeAll { it.type == MyPageItemType.CooperatesHistory.rawValue || it.type == MyPageItemType.CooperatesSettings.rawValue }
        if (visible) {
            // The rows go right after DisclosureList; for example, with DisclosureList at index 4,
            // history goes to 5 and settings to 6.
            val index = fragment.indexOfItemType(MyPageItemType.DisclosureList) + 1
            items.add(index, MyPageFragment.MyPageItem(fragment.getString(R.string.mypage_item_cooperates_history), MyPageItemType.CooperatesHistory.rawValue, true))
            items.add(index + 1, MyPageFragment.MyPageItem(fragment.getString(R.string.mypage_item_cooperates_settings), MyPageItemType.CooperatesSettings.rawValue, true))
        }
        // If the fragment has no view, only the redraw is skipped; the change to the list still
        // stands.
        fragment.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
    }
}
