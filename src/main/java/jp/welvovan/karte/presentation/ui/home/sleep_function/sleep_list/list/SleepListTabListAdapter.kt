/*
 * Draws the sleep list tab from SleepListViewModel as a graph header row, date section rows, sleep
 * record rows and a closing spacer. When the list is not empty, the graph row exists at position 0
 * only if the first entry's recordDate equals today formatted with the view model's dateFormatter,
 * and then every list row shifts down by one. An empty list shows the graph row alone.
 * getItemCount, getItemViewType and the date and record bind paths all apply this same rule. The
 * graph row lays out 13 two-hour time labels over a day and turns each graph record's start time
 * and duration into pixel bars, wrapping bars that cross midnight back to the left edge.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import databinding.SleepGraphTimeLabelBinding
import databinding.AdapterSleepListTabSectionBinding as SleepListDateBinding
import databinding.AdapterSleepListTabGraphBinding as SleepListGraphBinding
import databinding.AdapterSleepListTabListBinding as SleepListItemBinding
import databinding.SleepListSpacerBinding

import jp.welvovan.karte.R
import jp.welvovan.karte.models.sleep.SleepListType
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListViewModel

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

import util.DateFormatter
import util.Logger

/**
 * The fragment must be attached, because binding the graph row calls requireActivity() for the
 * display size. The same fragment is also handed to each record row's binding.
 */
class SleepListTabListAdapter(
    val context: Context,
    val fragment: SleepListTabListFragment,
    val viewModel: SleepListViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedPosition = -1

    /**
     * The count is the graph row (today case), plus the rows from getItemCount(false), plus one
     * spacer. When the first entry is not today, the leading 1 is the spacer alone. An empty list
     * yields only the graph row.
     */
    override fun getItemCount() =
        if (viewModel.getSleepList().isNotEmpty()) {
            if (viewModel.getSleepAt(0).recordDate == viewModel.today.format(viewModel.dateFormatter)) {
                1 + viewModel.getItemCount(false) + 1
            } else {
                1 + viewModel.getItemCount(false)
            }
        } else {
            1
        }

    /**
     * Types are 0 graph, 1 date section, 2 sleep record and 3 spacer, and they must match
     * onCreateViewHolder. In the not-today branch no position returns 0 and positions index the
     * list directly. In the today branch position 0 is the graph and list lookups use position -
     * 1.
     */
    override fun getItemViewType(position: Int): Int {
        viewModel.let {
            return if (viewModel.getSleepList().isEmpty()) {
                0
            } else {
                if (it.getSleepAt(0).recordDate != it.today.format(it.dateFormatter)) {
                    // 最初の項目が昨日以前の日付の場合
                    when {
                        // 最後の項目
                        position == itemCount - 1 -> 3
                        // SECTION entries become date rows, and any other type becomes a record
                        // row.
                        it.getSleepAt(position).type == SleepListType.SECTION -> 1
                        else -> 2
                    }
                } else {
                    // 最初の項目が本日の場合
                    when {
                        // 最初の項目
                        position == 0 -> 0
                        // 最後の項目
                        position == itemCount - 1 -> 3
                        it.getSleepAt(position - 1).type == SleepListType.SECTION -> 1
                        else -> 2
                    }
                }
            }
        }
    }

    /**
     * Any view type other than 0 to 3 throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context).let { inflater ->
            when (viewType) {
                0 -> GraphHolder(SleepListGraphBinding.inflate(inflater, parent, false))
                1 -> DateHolder(SleepListDateBinding.inflate(inflater, parent, false))
                2 -> SleepItemHolder(SleepListItemBinding.inflate(inflater, parent, false))
                3 -> SpacerHolder(SleepListSpacerBinding.inflate(inflater, parent, false))
                else -> throw IllegalStateException("not match type:[${viewType}]")
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GraphHolder -> with(holder.binding) {
                setModel(this@SleepListTabListAdapter.viewModel.graphModel)
                executePendingBindings()

                // グラフの背景を描画
                graphContainer.removeAllViews()
                // Labels and bars from earlier binds are cleared first, so a rebound holder does
                // not stack duplicates. The two-hour width is one sixth of the screen width minus
                // sleep_list_margin, rounded up, so six segments fill the view and twelve span a
                // day. For example, width 1080 and margin 48 give ceil(1032 / 6) = 172 px.
                val screenMargin = context.resources.getDimensionPixelSize(R.dimen.sleep_list_margin)
                val display = fragment.requireActivity().windowManager.defaultDisplay
                val displaySize = Point()
                display.getSize(displaySize)
                // 7200: 2時間の秒数
                val graphTwoHourPxWidth = (Math.ceil((displaySize.x - screenMargin) / 6.0) / 7200 * 7200).toInt()
                Logger.debug("### displaySize x:[${displaySize.x}] graphTwoHourPxWidth:[${graphTwoHourPxWidth}] ###")
                // Labels 0 to 12 are offset by i two-hour widths, so with 172 px they sit at 0,
                // 172, ..., 2064 px.
                for (i in 0..12) {
                    SleepGraphTimeLabelBinding.inflate(LayoutInflater.from(context)).apply {
                        setIndex(i)
                        root.layoutParams =
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                            ).also {
                                it.setMargins(i * graphTwoHourPxWidth, 0, 0, 0)
                            }
                        root.also { graphContainer.addView(it) }
                        executePendingBindings()
                    }
                }

                viewModel.graphModel.graphs?.let {
                    if (it.isEmpty()) {
                        // An empty graph list returns from onBindViewHolder, so only the labels
                        // show and neither listener below is attached. A null list also skips this
                        // whole block.
                        return
                    }

                    // This is pixels per second, e.g. 172 / 7200 ≈ 0.0239.
                    val graphOneTimePxWidth = graphTwoHourPxWidth.toDouble() / 7200
                    val fromScreenToGraphStart = context.resources.getDimensionPixelSize(R.dimen.sleep_list_interval_timeline)
                    val marginSize = context.resources.getDimensionPixelSize(R.dimen.margin_s)

                    var startRecordDate = it[0].recordDate

                    Logger.debug("### oneSecondWidth:[$graphOneTimePxWidth] startRecordDate:[$startRecordDate] ###")

                    // The row index starts at 0 and grows by one each time recordDate differs from
                    // the previous record's, so each run of equal dates shares a bar row. A date
                    // that appears again later gets a new row.
                    var addOrderedIndex = 0
                    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    it.forEach { item ->
                        if (startRecordDate != item.recordDate) {
                            startRecordDate = item.recordDate
                            addOrderedIndex++
                        }

                        // Records without a start time draw nothing, though they still take part
                        // in the row change check above.
                        if (item.detail.startDatetime.isNotEmpty()) {
                            // ローカル時間に基づき0時からの経過時間を開始位置に
                            val startLocalTime = LocalDateTime.parse(item.detail.startDatetime, formatter)
                            // This is seconds since local midnight. For example, 23:00:00 gives
                            // 82800, placed at 82800 × 0.0239 ≈ 1978 px after
                            // fromScreenToGraphStart.
                            val startPosition =
                                (startLocalTime.hour * 3600) +
                                        (startLocalTime.minute * 60) +
                                        startLocalTime.second
                            val startPxPosition = (graphOneTimePxWidth * startPosition) + fromScreenToGraphStart

                            // 開始時間と終了時間の差を長さに
                            val startTime = DateFormatter.parse(item.detail.startDatetime).time
                            val endTime = DateFormatter.parse(item.detail.endDatetime).time
                            // The difference of the two parsed times divided by 1000 gives the
                            // duration in seconds, matching graphOneTimePxWidth. An 8-hour sleep
                            // gives 28800 s, about 688 px.
                            val diff = (endTime - startTime) / 1000
                            // endPx includes marginSize, and the right-edge test below adds the
                            // same margin, so the two compare on equal terms.
                            val endPxPosition = ((graphOneTimePxWidth * diff) + startPxPosition + marginSize).toInt()

                            // グラフの右端を超えて線が延びているかどうか
                            val shouldDivideLeftRight = (endPxPosition > (fromScreenToGraphStart + (graphTwoHourPxWidth * 12) + marginSize))
                            // Bars crossing midnight split in two; take G = fromScreenToGraphStart
                            // and m = marginSize. With 172 px, a start at G+1978 and a 688 px
                            // length give endPx G+2666+m against the edge G+2064+m. The 602 px
                            // overflow (7 hours) is redrawn from the left, ending at G+m+602, i.e.
                            // 06:00.
                            if (shouldDivideLeftRight) {
                                // グラフ右端の位置（マージン込み）
                                val divideLinePosition = fromScreenToGraphStart + (graphTwoHourPxWidth * 12) + marginSize
                                val nextFixPosition = endPxPosition - divideLinePosition

                                // 左端から折り返した線の終了位置
                                val leftEndPosition = fromScreenToGraphStart + marginSize + nextFixPosition

                                // 右端までの線
                                holder.addBackgroundBar(
                                    addOrderedIndex,
                                    startPxPosition.toInt(),
                                    divideLinePosition,
                                    if (addOrderedIndex > 0)
                                        GraphBackgroundResType.OTHER_LEFT_CORNER
                                    else
                                        GraphBackgroundResType.TODAY_LEFT_CORNER
                                )

                                // 左端から折り返した線
                                holder.addBackgroundBar(
                                    addOrderedIndex,
                                    fromScreenToGraphStart,
                                    leftEndPosition,
                                    if(addOrderedIndex > 0)
                                        GraphBackgroundResType.OTHER_RIGHT_CORNER
                                    else
                                        GraphBackgroundResType.TODAY_RIGHT_CORNER
                                )
                            } else {
                                // A bar that stays inside the day keeps rounded corners on both
                                // ends. Row 0 uses the TODAY drawables and later rows use OTHER.
                                holder.addBackgroundBar(
                                    addOrderedIndex,
                                    startPxPosition.toInt(),
                                    endPxPosition,
                                    if (addOrderedIndex > 0)
                                        GraphBackgroundResType.OTHER_ALL_CORNER
                                    else
                                        GraphBackgroundResType.TODAY_ALL_CORNER
                                )
                            }
                        }
                    }

                    // Both listeners receive the holder and this adapter. They are added to the
                    // scroll view's ViewTreeObserver on every bind that reaches this point.
                    graphScrollView.viewTreeObserver.addOnGlobalLayoutListener(
                        GraphGlobalLayoutListener(holder, this@SleepListTabListAdapter)
                    )

                    graphScrollView.viewTreeObserver.addOnScrollChangedListener(
                        GraphScrollChangedListener(holder, this@SleepListTabListAdapter)
                    )

                }
            }
            is SpacerHolder -> with(holder.binding) {
                // 最後の項目が最終記録日でなければスペーサーを表示
                val list = viewModel.sleepList.value
                // A spacer of height sleep_list_default_margin is shown only when the last entry's
                // date differs from viewModel.minDate. A null list value gives no spacer, and
                // list.last() throws on an empty non-null list.
                val hasSpacer =
                    if (list != null) list.last().recordDate != viewModel.minDate
                    else false
                val spacerSize =
                    if (hasSpacer) this@SleepListTabListAdapter.context.resources.getDimensionPixelSize(R.dimen.sleep_list_default_margin)
                    else 0

                // If the spacer has no layout params yet, its height is left as is and only the
                // binding flag changes.
                spacer.layoutParams?.apply { height = spacerSize }

                setHasSpacer(hasSpacer)
                executePendingBindings()
            }
            is DateHolder -> with(holder.binding) {
                val isToday = viewModel.getSleepAt(0).recordDate == viewModel.today.format(viewModel.dateFormatter)
                // This undoes the graph row offset so the position indexes the sleep list; in the
                // today case, position 1 reads entry 0.
                val realPosition = if (isToday) position - 1 else position
                val item = this@SleepListTabListAdapter.viewModel.getSleepAt(realPosition)
                setRecordDate(item.recordDate)
                executePendingBindings()
            }
            is SleepItemHolder -> with(holder.binding) {
                val isToday = viewModel.getSleepAt(0).recordDate == viewModel.today.format(viewModel.dateFormatter)
                // The same offset as for date rows keeps records lined up with getItemViewType.
                val realPosition = if (isToday) position - 1 else position
                val item = this@SleepListTabListAdapter.viewModel.getSleepAt(realPosition)
                setIndex(item.index)
                setFragment(fragment)
                setItem(item)
                executePendingBindings()
            }
            else -> throw IllegalStateException("not match holder")
        }
    }

    /**
     * Each constant holds the drawable for a bar. ALL is for an unsplit bar, LEFT for the part
     * ending at the right edge, and RIGHT for the wrapped part starting at the left edge. TODAY is
     * used for row 0 and OTHER for later rows.
     */
    enum class GraphBackgroundResType(val backgroundRes: Int) {
        TODAY_ALL_CORNER(R.drawable.sleep_graph_bg_corner_all),
        TODAY_LEFT_CORNER(R.drawable.sleep_graph_bg_corner_left),
        TODAY_RIGHT_CORNER(R.drawable.sleep_graph_bg_corner_right),
        OTHER_ALL_CORNER(R.drawable.sleep_graph_bg_other_corner_all),
        OTHER_LEFT_CORNER(R.drawable.sleep_graph_bg_other_corner_left),
        OTHER_RIGHT_CORNER(R.drawable.sleep_graph_bg_other_corner_right)
    }

    inner class GraphHolder(val binding: SleepListGraphBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Adds one bar as a LinearLayout with the given background, width endPx - startPx and
         * height sleep_graph_bar_height. It is placed only by margins inside graphContainer: left
         * margin startPx, top margin row × sleep_graph_bar_interval +
         * sleep_graph_bar_margin_start. For example, row 2 with interval 20 and margin 8 puts the
         * top at 48 px.
         */
        fun addBackgroundBar(row: Int, startPx: Int, endPx: Int, type: GraphBackgroundResType) {
            val barMarginTop = context.resources.getDimensionPixelSize(R.dimen.sleep_graph_bar_interval)
            val barHeight = context.resources.getDimensionPixelSize(R.dimen.sleep_graph_bar_height)
            val barMarginStart = context.resources.getDimensionPixelSize(R.dimen.sleep_graph_bar_margin_start)

            LinearLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    endPx - startPx, barHeight
                ).also {
                    it.setMargins(startPx, (row * barMarginTop) + barMarginStart, 0, 0)
                }
                setBackgroundResource(type.backgroundRes)
            }.also { binding.graphContainer.addView(it) }
        }
    }

    /**
     * These three holders keep only their bindings; all data is set in onBindViewHolder.
     */
    inner class SleepItemHolder(val binding: SleepListItemBinding) : RecyclerView.ViewHolder(binding.root)

    inner class SpacerHolder(val binding: SleepListSpacerBinding) : RecyclerView.ViewHolder(binding.root)

    inner class DateHolder(val binding: SleepListDateBinding) : RecyclerView.ViewHolder(binding.root)
}
