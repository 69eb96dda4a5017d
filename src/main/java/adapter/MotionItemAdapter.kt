/*
 * Builds motion list rows through MeasuredDataItemAdapter's hooks: createItemHolder makes each
 * row's cell and wires its taps, bindHolder hands over the adapter's click listener, and bindItem
 * fills the row. Only row 0 gets graph data and the goal, which are read from the hosting
 * activity's view model.
 */
package adapter

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.ui.activity.category.ListAndChartActivity
import jp.welvovan.karte.ui.fragment.category.MeasuredDataItemAdapter
import jp.welvovan.karte.ui.fragment.category.MotionListFragment
import jp.welvovan.karte.ui.others.MotionItemCell
import jp.welvovan.karte.viewmodel.MotionViewModel

/**
 * Rows of MotionListFragment, one day each. The top row also shows the graph of the last seven
 * days and the goal; a tap on that graph goes to the chart page, a tap on a row opens the day.
 */
class MotionItemAdapter(
    private val activity: FragmentActivity,
    items: List<Any?>,
    private val graphClickListener: MotionListFragment.Recent7daysGraphClickListener
) : MeasuredDataItemAdapter(activity, items) {

    /** Set when the top row's day changed: its graph is built again and fades in anew. */
    var needsRefresh = false

    override fun createItemHolder(parent: ViewGroup?): BindingViewHolder {
        // parent must be non-null here; the cell is the holder's item view, and the holder handles
        // taps on it.
        val cell = MotionItemCell(parent!!.context)
        cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val holder = BindingViewHolder(dataBinding = cell.binding, itemView = cell)
        cell.setOnClickListener(holder)
        cell.binding.motionGraphWrapper.setOnClickListener { graphClickListener.onGraphClick() }
        return holder
    }

    override fun bindHolder(holder: BindingViewHolder) {
        holder.clickListener = clickListener
    }

    override fun bindItem(holder: BindingViewHolder, position: Int) {
        val cell = holder.itemView as MotionItemCell
        val day = items[position] as MotionViewModel.MotionItems
        if (position == 0) {
            // Up to the first seven items feed the graph; with fewer items the list is shorter.
            val recent = ArrayList(items.take(7).map { it as MotionViewModel.MotionItems })
            // The host must be a ListAndChartActivity whose view model is a MotionViewModel, or
            // these casts fail.
            val goal = ((activity as ListAndChartActivity).viewModel as MotionViewModel).goal
            cell.bindItems(day, recent, goal, needsRefresh)
            // Reset after one bind, so later rebinds of the top row keep the current graph until
            // the flag is set again.
            needsRefresh = false
        } else {
            cell.setOtherDayData(day)
        }
        // The tap area follows the graph line's visibility, so rows without a graph take no graph
        // taps.
        cell.binding.motionGraphWrapper.visibility = cell.binding.motionGraphLine.visibility
    }
}
