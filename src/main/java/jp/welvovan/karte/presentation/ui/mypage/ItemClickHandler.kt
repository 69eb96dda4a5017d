/*
 * A click listener for my page rows that turns a tap into the adapter listener's onItemClick,
 * using the holder's current position.
 */
package jp.welvovan.karte.presentation.ui.mypage

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Click on a plain my page row: hands the row's current position to the adapter's listener.
 */
internal class ItemClickHandler(
    private val holder: RecyclerView.ViewHolder,
    private val adapter: MyPageFragment.MyPageAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The position is read at click time, so a row that has moved reports where it is now;
        // NO_POSITION, which occurs during a pending update or after removal, is ignored.
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            adapter.listener?.onItemClick(position, v)
        }
    }
}
