/*
 * Base RecyclerView adapter for measured-data lists that adds one footer row after the data rows,
 * for loading, retry or collapse. Subclasses supply the data rows through createItemHolder,
 * bindHolder and bindItem, which the final overrides call for every position except the footer.
 * The owner sets loadingState, itemClickListener and clickListener. The next bind of the footer
 * then reads these. A companion helper turns a yyyy-MM-dd string into a Japanese date with the day
 * of the week.
 */
package jp.welvovan.karte.ui.fragment.category

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import jp.welvovan.karte.utils.NetworkUtils


import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import databinding.FooterItemBinding

/** 測定データAdapterのベース */
abstract class MeasuredDataItemAdapter(context: FragmentActivity, items: List<Any?>) :
    RecyclerView.Adapter<MeasuredDataItemAdapter.BindingViewHolder>() {

    /**
     * Footer display state. It is read only when the footer is bound, so a change shows once the
     * adapter is notified or the footer is rebound.
     */
    enum class LoadingState {
        Loading,/* ロード中 */
        Completed,/* ロード完了 */
        NONE,/* 何も表示しない */
        FAILED /* ロードエラー */
    }

    /** ロードの状態 */
    var loadingState = LoadingState.Loading
    /**
     * Data rows. The footer is not stored here; it is the extra position after the last item.
     */
    val items: List<Any?>
    /**
     * View type for the footer. Data rows use the base adapter's default view type.
     */
    val footerViewType = 1
    val context: Context

    /** フッターのクリックリスナー */
    var itemClickListener: View.OnClickListener? = null

    /** すべてのアイテムのクリックリスナー */
    var clickListener: MeasuredDataItemAdapterClickListener? = null

    /**
     * まずHolderに対して共通処理
     * @param holder [.onBindViewHolder]の第一引数
     */
    abstract fun bindHolder(holder: BindingViewHolder)

    /**
     * Holderって共通処理
     * @param holder [.onBindViewHolder]の第一引数
     * @param position [.onBindViewHolder]の第二引数
     */
    abstract fun bindItem(holder: BindingViewHolder, position: Int)

    /**
     * データID用Holder作成
     * @param parent [.onCreateViewHolder]の第一引数
     * @return 作成したHolder
     */
    abstract fun createItemHolder(parent: ViewGroup?): BindingViewHolder
    /**
     * Adds one slot for the footer only when there is data. An empty list shows no rows and no
     * footer. Example: 3 items gives 4 positions, with the footer at position 3.
     */
    final override fun getItemCount(): Int {
        return if (items.isEmpty()) {
            0
        } else items.size + 1
    }

    final override fun getItemId(position: Int): Long {
        // Only the last position is the footer. With any items there are at least 2 positions, so
        // position 0 always resolves to a data row.
        return if (position == 0 || position != itemCount - 1) {
            super.getItemId(position)
        } else {
            -1L
        }
    }

    final override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position != itemCount - 1) {
            super.getItemViewType(position)
        } else {
            footerViewType
        }
    }

    final override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        // Data rows run the shared setup first and then the per-position binding. Both get the raw
        // adapter position.
        if (position == 0 || position != itemCount - 1) {
            bindHolder(holder)
            bindItem(holder, position)
        } else {
            // The layout params object is changed in place and reassigned, so the size change
            // takes effect on the next layout.
            val lp: RecyclerView.LayoutParams = holder.itemView.getLayoutParams() as RecyclerView.LayoutParams
            when (loadingState) {
                LoadingState.NONE -> {
                    // Collapses the footer to zero size and hides it, so it takes no space at the
                    // end of the list.
                    lp.height = 0
                    lp.width = 0
                    holder.itemView.setVisibility(View.GONE)
                    holder.itemView.setLayoutParams(lp)
                }
                LoadingState.Completed -> {
                    // Shrinks the footer from its current measured height to 0 over 500 ms. Each
                    // animation frame writes the new height back into the layout params.
                    val va =
                        ValueAnimator.ofInt(holder.itemView.getMeasuredHeight(), 0)
                    va.addUpdateListener {
                        lp.height = it.animatedValue as Int
                        holder.itemView.layoutParams = lp
                    }
                    va.duration = 500
                    va.start()
                    // Switches to NONE straight away, so a later bind of the footer collapses it
                    // directly instead of animating again.
                    loadingState = LoadingState.NONE
                }
                LoadingState.FAILED -> {
                    // Hides the spinner and shows the retry button. Size and visibility are left
                    // as the last bind set them.
                    holder.itemBinding?.loadingView?.setVisibility(View.GONE)
                    holder.itemBinding?.retryButton?.setVisibility(View.VISIBLE)
                }
                // Restores full width and wrap-content height, undoing any NONE collapse.
                // NetworkUtils.isNetworkConnect(context) picks between the spinner and the retry button.
                LoadingState.Loading -> {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    if (NetworkUtils.isNetworkConnect(context)) {
                        holder.itemView.setVisibility(View.VISIBLE)
                        holder.itemBinding?.loadingView?.setVisibility(View.VISIBLE)
                        holder.itemBinding?.retryButton?.setVisibility(View.GONE)
                    } else {
                        holder.itemView.setVisibility(View.VISIBLE)
                        holder.itemBinding?.loadingView?.setVisibility(View.GONE)
                        holder.itemBinding?.retryButton?.setVisibility(View.VISIBLE)
                    }
                    holder.itemView.setLayoutParams(lp)
                }
            }
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        if (viewType == footerViewType) {
            // Footer holders keep the footer binding in itemBinding. Data-row holders come from
            // the subclass.
            val binding = FooterItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent)

            val vh = MeasuredDataItemAdapter.BindingViewHolder(
                itemBinding = binding,
                itemView = binding.root
            )
            // The retry listener is read when the holder is created. It must be set before footer
            // holders are made, or their retry buttons get the old value.
            vh.itemBinding?.retryButton?.setOnClickListener(itemClickListener)
            return vh
        }
        return createItemHolder(parent)
    }

    /**
     * holderの親クラス定義用
     */
    class BindingViewHolder(
        val itemBinding: FooterItemBinding? = null,
        val dataBinding: ViewDataBinding? = null,
        itemView: View
    ) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /** クリックリスナー */
        var clickListener: MeasuredDataItemAdapterClickListener? = null
        /**
         * Forwards the adapter position and the clicked view's tag as a string. A null tag or view
         * gives the text "null".
         */
        override fun onClick(v: View?) {
            if (null != clickListener) {
                clickListener!!.onItemClick(getAdapterPosition(), v?.tag.toString())
            }
        }
    }

    companion object {
        @JvmStatic
        fun formatDateWithDayOfWeek(fDate: String): String {
            // Parsing uses yyyy-MM-dd. Input that does not match makes parse throw a
            // ParseException.
            val inSdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val fTime = inSdf.parse(fDate)
            val cal = Calendar.getInstance()
            cal.setTime(fTime)
            // Defaults to Sunday. Every other DAY_OF_WEEK value overwrites it, so only Sunday
            // keeps the default.
            var week = "日"
            when (cal.get(Calendar.DAY_OF_WEEK)) {
                Calendar.MONDAY -> week = "月"
                Calendar.TUESDAY -> week = "火"
                Calendar.WEDNESDAY -> week = "水"
                Calendar.THURSDAY -> week = "木"
                Calendar.FRIDAY -> week = "金"
                Calendar.SATURDAY -> week = "土"
                else -> {
                }
            }
            // The result is the parsed date as "yyyy年M月d日" followed by the weekday character in
            // parentheses.
            return SimpleDateFormat(
                "yyyy年M月d日",
                Locale.getDefault()
            ).format(fTime) + "($week)"
        }
    }

    init {
        this.context = context
        this.items = items
    }
}
