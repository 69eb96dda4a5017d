/*
 * The weight pages of ListAndChartActivity are a day list whose cells open an entry dialog, and a
 * chart with a goal line and a statistics table. Both read the activity's dataList as
 * WeightDataByDate, with entry 0 as the newest day. A weight from InputWeightDialogFragment
 * returns through onWeightInput and is stored in tb_weight. It is then sent through
 * ConnectionReceiver and broadcast synchronously, and the list is refreshed on the UI thread.
 */
package jp.welvovan.karte.ui.activity.category

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import databinding.FragmentChartWeightBinding
import databinding.ListItemWeightBinding
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.services.ConnectionReceiver
import jp.welvovan.karte.ui.fragment.ChartFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredDataItemAdapter
import jp.welvovan.karte.ui.fragment.category.MeasuredDataItemAdapterClickListener
import jp.welvovan.karte.ui.fragment.category.MeasuredDataListFragment
import jp.welvovan.karte.ui.fragment.dialog.InputWeightDialogFragment
import jp.welvovan.karte.ui.others.ChartView
import jp.welvovan.karte.utils.JsonUtils
import jp.welvovan.karte.viewmodel.WeightViewModel
import kotlin.math.sqrt

/** The help button of WeightActivity: enters a weight for today in the list page. */
class WeightHelpListener(private val activity: ListAndChartActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Position 0 is the newest day in dataList. Without an attached list fragment, the click
        // does nothing.
        activity.supportFragmentManager.fragments.filterIsInstance<WeightListFragment>().firstOrNull()?.openInput(0)
    }
}

/**
 * List page: one row per day with its weight. A tap opens InputWeightDialogFragment; the weight it gives is
 * queued in tb_weight and sent through ConnectionReceiver, and the list shows the day at once.
 */
class WeightListFragment : MeasuredDataListFragment(), InputWeightDialogFragment.InputWeightDialogFragmentListener {

    override fun createAdapter(): MeasuredDataItemAdapter =
        WeightItemAdapter(requireActivity(), (activity as ListAndChartActivity).dataList)

    override val clickListener: MeasuredDataItemAdapterClickListener = object : MeasuredDataItemAdapterClickListener {
        override fun onItemClick(position: Int, id: String) = openInput(position)
    }

    /** Opens the entry dialog for the day at [position], with the day's weight and time when it has one. */
    fun openInput(position: Int) {
        // A stale position or an entry of another type opens nothing.
        val day = (activity as ListAndChartActivity).dataList.getOrNull(position) as? WeightViewModel.WeightDataByDate ?: return
        // The day's last weight stands for the day; the list cell shows the same one.
        val weight = day.weights?.lastOrNull()
        InputWeightDialogFragment().apply {
            arguments = Bundle().apply {
                putString("key_date", day.record_date)
                // A day without a weight gives class "0", an empty time and -1.0 as the weight.
                putString("key_class", weight?.weight_class ?: "0")
                putString("key_time", weight?.weight_time ?: "")
                putDouble("key_weight", weight?.weight ?: -1.0)
            }
        }.show(childFragmentManager, InputWeightDialogFragment::class.java.simpleName)
    }

    override fun onWeightInput(date: String, klass: String, sample: Double?, sampletime: String?) {
        val context = requireContext().applicationContext
        // A null sample stays null; otherwise the weight goes in as a Float.
        val json = JsonUtils.getWeightJsonObject(context, date, klass, sampletime, sample?.toFloat()).toString()
        val helper = DatabaseHelper.getInstance(context)
        // The record is inserted under the current user first, and then ConnectionReceiver is
        // called directly with MESSAGE set to WEIGHT.
        helper.insertRecord(helper.userId, "tb_weight", json)
        ConnectionReceiver().onReceive(context, Intent().putExtra("MESSAGE", "WEIGHT"))
        // Local receivers of BLOOD_PRESSURE_POSTED get the weight JSON before this call returns.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(
            Intent("BLOOD_PRESSURE_POSTED").putExtra("BLOOD_PRESSURE_RESPONSE", json))
        // The list is refreshed after the broadcast, so receivers already hold the new JSON.
        refreshOnUiThread(this)
    }
}

/** Rows of WeightListFragment; a tap on a day's cell reports the row. */
class WeightItemAdapter(context: FragmentActivity, items: List<Any?>) : MeasuredDataItemAdapter(context, items) {

    override fun createItemHolder(parent: ViewGroup?): BindingViewHolder {
        val binding = ListItemWeightBinding.inflate(LayoutInflater.from(parent!!.context), parent, false)
        return BindingViewHolder(dataBinding = binding, itemView = binding.root)
    }

    override fun bindHolder(holder: BindingViewHolder) {
        holder.clickListener = clickListener
    }

    override fun bindItem(holder: BindingViewHolder, position: Int) {
        val binding = holder.dataBinding as ListItemWeightBinding
        val day = items[position] as WeightViewModel.WeightDataByDate
        binding.dateText.text = formatDateWithDayOfWeek(day.record_date)
        // A day with no weight gets a WeightData of class "0" with null fields, so every recycled
        // cell has setData called on it.
        binding.weightCell.setData(day.weights?.lastOrNull() ?: WeightViewModel.WeightData("0", null, null, null))
        // The whole cell is the tap target, and the holder reports the row to clickListener.
        binding.weightCell.setOnClickListener(holder)
    }
}

/** Chart page: the weight of each loaded day with the goal line, and the table of the loaded weights. */
class WeightChartFragment : ChartFragment() {
    private var binding: FragmentChartWeightBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentChartWeightBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as ListAndChartActivity).listAndChartListeners?.add(RedrawChartOnChange { showChart() })
        showChart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun showChart() {
        val binding = binding ?: return
        val activity = activity as? ListAndChartActivity ?: return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLUE; strokeWidth = 2f }
        val days = activity.dataList.map { it as WeightViewModel.WeightDataByDate }
        // One point per day, from its last weight; a day without one gives a null point.
        val data = days.map { day ->
            ChartView.ChartData(day.record_date, listOf(
                ChartView.ChartPointDef(day.weights?.lastOrNull()?.weight?.toFloat(), paint, ChartView.ChartPointType.Circle)))
        }
        // The statistics use every weight of every day, not only each day's last one.
        val weights = days.flatMap { it.weights ?: emptyList() }.mapNotNull { it.weight }
        // Six steps of 10 kg from below the lightest weight.
        val low = ((weights.minOrNull() ?: 50.0) / 10).toInt() * 10 - 10
        // low..low+60 step 10 yields seven labels that match the range passed to setData.
        binding.yAxisLabel.setYAxisLabels(ArrayList<Any>((low..low + 60 step 10).toList()))
        // The goal comes from the activity's currentValue only when it is a ChartView.GoalDef;
        // otherwise null is passed.
        binding.chartView.setData(data, low.toFloat(), (low + 60).toFloat(), activity.currentValue as? ChartView.GoalDef)
        // Entry 0, the newest day, is drawn at the right end: the page shows it once laid out.
        binding.scrollView.doOnLayout { it.scrollTo(binding.chartView.measuredWidth, 0) }
        // No weights give a null average, so the standard deviation below is null too, not NaN.
        val average = weights.takeIf { it.isNotEmpty() }?.average()
        binding.dataTable.setAverageValues(average)
        binding.dataTable.setMaxValues(weights.maxOrNull())
        binding.dataTable.setMinValues(weights.minOrNull())
        // This is the population standard deviation, divided by n. Weights 60, 62 and 64 give an
        // average of 62, squares 4 + 0 + 4 = 8, 8 / 3 ≈ 2.67 and a deviation of about 1.63.
        binding.dataTable.setSDValues(average?.let { a -> sqrt(weights.sumOf { (it - a) * (it - a) } / weights.size) })
        binding.dataTable.setCountValues(weights.size)
    }
}
