/*
 * Builds one card per day of the sleep graph. Each bind clears the card's bar container and
 * refills it with one TextView per night that has a start time. The list is read from
 * viewModel.graphTabs at bind time.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.graph

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import databinding.AdapterSleepListGraphTabGraphBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListViewModel

/** The graph tab's days (viewModel.graphTabs): each shows its date and one line per night of it. */
class SleepListGraphAdapter(
    private val context: Context,
    private val viewModel: SleepListViewModel
) : RecyclerView.Adapter<SleepListGraphAdapter.Holder>() {

    class Holder(val binding: AdapterSleepListGraphTabGraphBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The count comes from the view model with true and must equal the size of graphTabs, which
     * onBindViewHolder indexes by position.
     */
    override fun getItemCount() = viewModel.getItemCount(true)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(AdapterSleepListGraphTabGraphBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val sleeps = viewModel.graphTabs.value.orEmpty()[position].sleeps
        /**
         * Each day must hold at least one sleep entry, because the date is taken from the first.
         */
        holder.binding.date.text = sleeps[0].recordDate
        /**
         * Clearing first keeps a reused card from showing the previous day's bars.
         */
        holder.binding.bars.removeAllViews()
        /**
         * Entries with an empty start time are skipped, so a day with no recorded night shows only
         * its date.
         */
        sleeps.filter { it.detail.startDatetime.isNotEmpty() }.forEach {
            holder.binding.bars.addView(TextView(context).apply {
                // substring(11, 16) takes characters 12 to 16, which is HH:mm if the stamp reads
                // yyyy-MM-dd HH:mm. Both stamps must be at least 16 characters long, or this
                // throws.
                text = context.getString(R.string.sleep_list_time_range,
                    it.detail.startDatetime.substring(11, 16), it.detail.endDatetime.substring(11, 16))
                setBackgroundResource(R.drawable.sleep_graph_bg_corner_all)
            })
        }
    }
}
