/*
 * Draws MotionActivity's step chart from the activity's shared dataList, each entry cast to
 * MotionItems, with the goal taken from its MotionViewModel. The chart redraws whenever the
 * activity's listeners report changed data and scrolls to the newest day after layout.
 */
package jp.welvovan.karte.ui.activity.category

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import databinding.FragmentChartMotionBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.ui.fragment.ChartFragment
import jp.welvovan.karte.ui.others.MotionChartView
import jp.welvovan.karte.viewmodel.MotionViewModel

/** Chart page of MotionActivity: the steps of the loaded days as bars (newest right) and the goal line. */
class MotionChartFragment : ChartFragment() {
    /**
     * Set to null in onDestroyView; the redraw block reads it through a null check.
     */
    private var binding: FragmentChartMotionBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentChartMotionBinding.inflate(inflater, container, false)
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
        val activity = activity as? ListAndChartActivity ?: return
        // runOnUiThread runs the block at once on the UI thread and posts it from any other
        // thread, so listener calls may come from either.
        activity.runOnUiThread {
            // The view may be gone by the time a posted block runs.
            val chart = binding?.chartView ?: return@runOnUiThread
            val viewModel = activity.viewModel as MotionViewModel
            val paint = Paint().apply { color = ContextCompat.getColor(activity, R.color.colorMarkBlue) }
            val days = activity.dataList.map { (it as MotionViewModel.MotionItems).item }
            // A day without record_data gives a bar with a null value.
            chart.chartData = days.map { MotionChartView.ChartData(it.record_date, MotionChartView.ChartBarDef(it.record_data?.step_count, paint)) }
            chart.goal = viewModel.goal
            chart.minValue = 0f
            // The top is the largest of the highest day, the goal and 10000. Days peaking at 12400
            // with goal 8000 give 12400, while a peak of 6000 with goal 8000 gives 10000.
            chart.maxValue = maxOf(days.maxOfOrNull { it.record_data?.step_count ?: 0 } ?: 0, viewModel.goal ?: 0, 10000).toFloat()
            chart.axisCount = 5
            // A layout pass is requested before the scroll below, which reads measuredWidth once
            // layout is done.
            chart.requestLayout()
            chart.invalidate()
            // Entry 0, the newest day, is drawn at the right end: the page shows it once laid out.
            binding?.scrollView?.doOnLayout { it.scrollTo(chart.measuredWidth, 0) }
        }
    }
}
