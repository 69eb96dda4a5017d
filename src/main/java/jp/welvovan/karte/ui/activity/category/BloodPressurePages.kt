/*
 * The blood pressure pages of ListAndChartActivity are a day list whose four cells open the
 * register screen, a chart with a statistics table, and a summary page. Every page reads the
 * activity's shared dataList, casting each entry to BloodPressureDataByDate, with entry 0 as the
 * newest day. A reading saved on the register screen returns through onActivityResult and is
 * merged into its day. It is then stored, pushed through ConnectionReceiver and broadcast, and the
 * activity's listener is told to refresh. The chart pages redraw through RedrawChartOnChange
 * listeners added to the activity.
 */
package jp.welvovan.karte.ui.activity.category

import android.app.Activity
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
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import databinding.FragmentChartBloodPressureBinding
import databinding.ListItemBloodPressureBinding
import databinding.ListItemBloodPressureSummaryBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.blood_pressure.register.BloodPressureRegisterActivity
import jp.welvovan.karte.services.ConnectionReceiver
import jp.welvovan.karte.ui.fragment.ChartFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredDataItemAdapter
import jp.welvovan.karte.ui.fragment.category.MeasuredDataItemAdapterClickListener
import jp.welvovan.karte.ui.fragment.category.MeasuredDataListFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredSummaryListFragment
import jp.welvovan.karte.ui.others.BloodPressureItemCell
import jp.welvovan.karte.ui.others.ChartView
import jp.welvovan.karte.viewmodel.BloodPressureViewModel
import adapter.MeasuredSummaryAdapter

/** The help button of BloodPressureActivity: records a reading of today in the list page. */
class RegisterClickListener(private val activity: ListAndChartActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only a BloodPressureListFragment already attached to the activity can open the screen;
        // without one, the click does nothing.
        val list = activity.supportFragmentManager.fragments.filterIsInstance<BloodPressureListFragment>().firstOrNull()
        // Entry 0 of dataList is taken as today; an empty list or another entry type ends the
        // click.
        val today = (activity.dataList.firstOrNull() as? BloodPressureViewModel.BloodPressureDataByDate) ?: return
        // Hours 0–11 choose morning class "1" and hours 12–23 choose evening class "2", always
        // with index 1. For example, at 13:05 the call opens class "2", index 1.
        list?.openRegister(today, if (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) < 12) "1" else "2", 1)
    }
}

/** List page: one row per day with the two morning and two evening readings. */
class BloodPressureListFragment : MeasuredDataListFragment() {

    /**
     * The adapter is built on the activity's dataList, so the list and the chart pages show the
     * same days.
     */
    override fun createAdapter(): MeasuredDataItemAdapter =
        BloodPressureItemAdapter(requireActivity(), (activity as ListAndChartActivity).dataList)

    override val clickListener: MeasuredDataItemAdapterClickListener = object : MeasuredDataItemAdapterClickListener {
        override fun onItemClick(position: Int, id: String) {
            // A stale position or an entry of another type ends the tap.
            val day = (activity as ListAndChartActivity).dataList.getOrNull(position) as? BloodPressureViewModel.BloodPressureDataByDate ?: return
            // id is the cell's "class,index" tag, so "2,1" opens class "2" with index 1. A missing
            // or non-numeric index falls back to 1, and split always yields parts[0].
            val parts = id.split(",")
            openRegister(day, parts[0], parts.getOrNull(1)?.toIntOrNull() ?: 1)
        }
    }

    /** Opens the register screen for one slot (class "1" morning / "2" evening, index 1 or 2) of the day. */
    fun openRegister(day: BloodPressureViewModel.BloodPressureDataByDate, bpClass: String, index: Int) {
        val intent = Intent(requireContext(), BloodPressureRegisterActivity::class.java)
        intent.putExtra("key_date", day.record_date)
        intent.putExtra("key_class", bpClass)
        intent.putExtra("key_index", index)
        // An existing reading in the same class and index makes this an edit: its time, values,
        // ihb (or -1 when absent) and device sid are sent with it. A slot with no reading sends
        // only date, class and index.
        day.blood_pressures?.firstOrNull { it.blood_pressure_class == bpClass && it.blood_pressure_index == index }?.let {
            intent.putExtra("key_blood_pressurealready_edited", true)
            intent.putExtra("key_time", it.blood_pressure_time ?: "")
            it.blood_pressure_systolic?.let { v -> intent.putExtra("key_systolic", v) }
            it.blood_pressure_diastolic?.let { v -> intent.putExtra("key_diastolic", v) }
            it.pulse?.let { v -> intent.putExtra("key_pulse", v) }
            intent.putExtra("key_ihb", it.ihb ?: -1)
            intent.putExtra("key_sid", it.device_sid)
        }
        // The answer comes back to onActivityResult under REQUEST_REGISTER.
        startActivityForResult(intent, REQUEST_REGISTER)
    }

    /**
     * A reading from the register screen replaces its slot in the day; the day is queued in
     * tb_blood_pressure_manual and sent through ConnectionReceiver, and the list shows it at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 101 for REQUEST_REGISTER with data carries a reading; every other
        // result goes to the default handling.
        if (requestCode != REQUEST_REGISTER || resultCode != 101 || data == null) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // Without a date or a class, nothing is saved and nothing is refreshed.
        val date = data.getStringExtra("key_date") ?: return
        val bpClass = data.getStringExtra("key_class") ?: return
        val index = data.getIntExtra("key_index", 1)
        // The values are read through extras?.get, so an absent systolic, diastolic or pulse stays
        // null instead of turning into 0.
        val reading = BloodPressureViewModel.BloodPressureData(
            bpClass, index, data.getStringExtra("key_time"),
            data.extras?.get("key_diastolic") as Int?, data.extras?.get("key_systolic") as Int?,
            data.extras?.get("key_pulse") as Int?, data.getIntExtra("key_ihb", -1), data.getStringExtra("key_sid"))
        // Finds the day by record_date; a date that is not loaded yields null, and the day then
        // holds only the new reading. Any reading already in the same class and index is dropped
        // and the new one is appended. For example, a day with 1,1 and 2,1 that gets a new 1,1
        // ends with 2,1 followed by the new 1,1.
        val day = (activity as ListAndChartActivity).dataList
            .firstOrNull { (it as BloodPressureViewModel.BloodPressureDataByDate).record_date == date } as BloodPressureViewModel.BloodPressureDataByDate?
        val readings = (day?.blood_pressures ?: emptyList())
            .filterNot { it.blood_pressure_class == bpClass && it.blood_pressure_index == index } + reading
        // The post carries the whole day's readings, not only the changed slot.
        val post = BloodPressureViewModel.BloodPressureDataPost(true, date, BloodPressureViewModel.BloodPressureRecordDataPost(readings))
        val context = requireContext().applicationContext
        val helper = DatabaseHelper.getInstance(context)
        // The record is inserted under the current user first, and then ConnectionReceiver is
        // called directly, not through a system broadcast, with MESSAGE set to
        // BLOOD_PRESSURE_MANUAL.
        helper.insertRecord(helper.userId, "tb_blood_pressure_manual", Gson().toJson(post))
        ConnectionReceiver().onReceive(context, Intent().putExtra("MESSAGE", "BLOOD_PRESSURE_MANUAL"))
        // sendBroadcastSync delivers to local receivers before it returns, so they have the posted
        // JSON before onRefreshed runs.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(
            Intent("BLOOD_PRESSURE_POSTED").putExtra("BLOOD_PRESSURE_RESPONSE", Gson().toJson(post)))
        (activity as ListAndChartActivity).viewModel.listener?.onRefreshed()
    }

    companion object {
        /**
         * The request code of the register screen; onActivityResult passes every other code to the
         * default handling.
         */
        const val REQUEST_REGISTER = 100
    }
}

/** Rows of BloodPressureListFragment; a tap on a reading reports the row and the cell's "class,index" tag. */
class BloodPressureItemAdapter(context: FragmentActivity, items: List<Any?>) : MeasuredDataItemAdapter(context, items) {

    override fun createItemHolder(parent: ViewGroup?): BindingViewHolder {
        // parent must not be null.
        val binding = ListItemBloodPressureBinding.inflate(LayoutInflater.from(parent!!.context), parent, false)
        return BindingViewHolder(dataBinding = binding, itemView = binding.root)
    }

    override fun bindHolder(holder: BindingViewHolder) {
        // Taps on any cell of the row reach the list fragment's clickListener through the holder.
        holder.clickListener = clickListener
    }

    override fun bindItem(holder: BindingViewHolder, position: Int) {
        val binding = holder.dataBinding as ListItemBloodPressureBinding
        val day = items[position] as BloodPressureViewModel.BloodPressureDataByDate
        binding.dateText.text = formatDateWithDayOfWeek(day.record_date)
        // Each cell's tag must hold "class,index", such as "1,2" for the second morning slot. A
        // tag without a comma throws at the destructuring.
        listOf(binding.morning1, binding.morning2, binding.evening1, binding.evening2).forEach { cell ->
            val (bpClass, index) = (cell.tag as String).split(",")
            // Rows are recycled, so each cell is reset and cleared before a reading is set, and a
            // slot with no reading shows empty.
            cell.reset()
            cell.clearValues()
            day.blood_pressures?.firstOrNull { it.blood_pressure_class == bpClass && it.blood_pressure_index == index.toInt() }
                ?.let { cell.setData(it) }
            // Copying the tag to the click area is what lets a tap report "class,index" as the id.
            cell.binding.clickArea.tag = cell.tag
            cell.binding.clickArea.setOnClickListener(holder)
        }
    }
}

/** Chart page: systolic and diastolic of the loaded days, oldest left. */
class BloodPressureChartFragment : ChartFragment() {
    /**
     * Set to null in onDestroyView; showChart returns early while it is null.
     */
    private var binding: FragmentChartBloodPressureBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentChartBloodPressureBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as ListAndChartActivity
        // The chart redraws whenever the activity reports changed data. Calls that arrive after
        // the view is gone stop at showChart's binding check.
        activity.listAndChartListeners?.add(RedrawChartOnChange { showChart() })
        // Seven labels from 60 to 150 in steps of 15, matching the 60–150 range passed to setData.
        binding!!.yAxisLabel.setYAxisLabels(arrayListOf(60, 75, 90, 105, 120, 135, 150))
        showChart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun showChart() {
        val binding = binding ?: return
        val activity = activity as? ListAndChartActivity ?: return
        val systolic = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED; strokeWidth = 2f }
        val diastolic = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLUE; strokeWidth = 2f }
        // Only each day's first reading is charted, whatever its slot. A day without readings
        // gives null points.
        val data = activity.dataList.map { it as BloodPressureViewModel.BloodPressureDataByDate }.map { day ->
            val first = day.blood_pressures?.firstOrNull()
            ChartView.ChartData(day.record_date, listOf(
                ChartView.ChartPointDef(first?.blood_pressure_systolic?.toFloat(), systolic, ChartView.ChartPointType.Triangle),
                ChartView.ChartPointDef(first?.blood_pressure_diastolic?.toFloat(), diastolic, ChartView.ChartPointType.Circle)))
        }
        // Range 60–150, with null for the goal.
        binding.chartView.setData(data, 60f, 150f, null)
        // Entry 0, the newest day, is drawn at the right end: the page shows it once laid out.
        binding.scrollView.doOnLayout { it.scrollTo(binding.chartView.measuredWidth, 0) }
        // The table covers every reading of every loaded day, not only the charted first ones.
        val readings = activity.dataList.flatMap { (it as BloodPressureViewModel.BloodPressureDataByDate).blood_pressures ?: emptyList() }
        // The table is cleared first, so an empty list leaves it blank.
        binding.dataTable.clearValues()
        if (readings.isNotEmpty()) {
            // Row one holds the maxima, row two the minima, row three the counts of non-null
            // values, and the decimal row the averages, each for systolic, diastolic and pulse.
            // Readings 120/80/70 and 140/90/null give maxima 140, 90, 70, counts 2, 2, 1 and
            // averages 130.0, 85.0, 70.0. A column with no values gives null extremes and a NaN
            // average.
            binding.dataTable.setIntegerRowOne(readings.mapNotNull { it.blood_pressure_systolic }.maxOrNull(),
                readings.mapNotNull { it.blood_pressure_diastolic }.maxOrNull(), readings.mapNotNull { it.pulse }.maxOrNull())
            binding.dataTable.setIntegerRowTwo(readings.mapNotNull { it.blood_pressure_systolic }.minOrNull(),
                readings.mapNotNull { it.blood_pressure_diastolic }.minOrNull(), readings.mapNotNull { it.pulse }.minOrNull())
            binding.dataTable.setIntegerRowThree(readings.count { it.blood_pressure_systolic != null },
                readings.count { it.blood_pressure_diastolic != null }, readings.count { it.pulse != null })
            binding.dataTable.setDecimalRowOne(readings.mapNotNull { it.blood_pressure_systolic }.average(),
                readings.mapNotNull { it.blood_pressure_diastolic }.average(), readings.mapNotNull { it.pulse }.average())
        }
    }
}

/** Summary page: the month's morning and evening summaries. */
class SummaryListFragment : MeasuredSummaryListFragment() {
    override fun createAdapter(): MeasuredSummaryAdapter = MeasuredSummaryAdapter(activity as ListAndChartActivity)
}

/** A chart page's listener on ListAndChartActivity: [redraw] once the loaded days change. */
class RedrawChartOnChange(private val redraw: () -> Unit) : ListAndChartActivity.ListAndChartInterface {
    /**
     * Load start, cancel, failure, refresh and finish are ignored. Only the latest state, item
     * updates, progress and data updates redraw.
     */
    override fun onLoadStarted() {}
    override fun onLoadCanceled() {}
    override fun onLoadFailed() {}
    override fun onLatestLoaded(latestState: jp.welvovan.karte.viewmodel.MeasuredDataViewModel.LatestState) = redraw()
    override fun onRefreshed() {}
    override fun onLoadFinished() {}
    override fun onItemUpdated(position: Int, checked: Boolean) = redraw()
    override fun onProgress(position: Int) = redraw()
    override fun onDataUpdated() = redraw()
}
