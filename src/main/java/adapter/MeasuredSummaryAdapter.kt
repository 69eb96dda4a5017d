/*
 * Binds the blood-pressure summaries held by the activity's view model to list rows. The adapter
 * keeps no copy, so the count and each bind read the current list.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.ListItemBloodPressureSummaryBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.ui.activity.category.ListAndChartActivity
import jp.welvovan.karte.viewmodel.BloodPressureViewModel

/** Rows of the summary page: one block (average, max, min, SD, count, IHB) per measurement time. */
class MeasuredSummaryAdapter(private val activity: ListAndChartActivity) :
    RecyclerView.Adapter<MeasuredSummaryAdapter.Holder>() {

    class Holder(val binding: ListItemBloodPressureSummaryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = activity.viewModel.summaries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ListItemBloodPressureSummaryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Every entry must be a BloodPressureSummaryData; any other type fails this cast.
        val summary = activity.viewModel.summaries[position] as BloodPressureViewModel.BloodPressureSummaryData
        with(holder.binding) {
            // Only Morning selects the morning title; every other time gets the evening one.
            titleText.setText(if (summary.measurement_time == BloodPressureViewModel.BloodPressureClass.Morning) R.string.bp_summary_morning else R.string.bp_summary_evening)
            // Each cell receives its summary type before the data it shows.
            listOf(average to summary.average, max to summary.max, min to summary.min,
                standardDeviation to summary.standard_deviation, measurementCount to summary.measurement_count, ihb to summary.ihb
            ).forEach { (cell, data) ->
                cell.setSummaryType(data.type)
                cell.setData(data)
            }
        }
    }
}
