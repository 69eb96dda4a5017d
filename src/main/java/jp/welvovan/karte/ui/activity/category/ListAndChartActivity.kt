/*
 * Hosts a tabbed screen of measured data. A ViewPager shows a list page, a chart page and, when
 * hasSummaryPage is true, a summary page; the list and chart fragments are picked from the view
 * model's list and chart types. Subclasses supply the view model, title, help button and calendar
 * button. onCreate wires the toolbar, pager and month picker, then installs three view-model
 * listeners that relay load events to the registered ListAndChartInterface and SummaryInterface
 * objects or drive the progress dialog, and finally asks the model for recent data.
 * selectedPosition is updated on each page change, and MonthPickerListener reads it to decide what
 * a chosen month reloads.
 */
package jp.welvovan.karte.ui.activity.category

import android.os.Bundle
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.analytics.HitBuilders

import id.ProgressDialogFragment

import java.util.Calendar

import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.showNetworkErrorDialog
import jp.welvovan.karte.interfaces.HttpDeviceInterface
import jp.welvovan.karte.ui.activity.NetworkCheckActivity
import jp.welvovan.karte.ui.fragment.ChartFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredDataListFragment
import jp.welvovan.karte.ui.fragment.category.MotionListFragment
import jp.welvovan.karte.ui.fragment.dialog.MonthPickerDialogFragment
import jp.welvovan.karte.viewmodel.MeasuredDataViewModel

import databinding.ActivityListAndChartBinding as ListAndChartBinding

abstract class ListAndChartActivity : NetworkCheckActivity(), HttpDeviceInterface {

    /**
     * Page indexes in the pager, so each value must match the adapter's page order. Both getItem
     * and MonthPickerListener compare pager positions against these values.
     */
    enum class SelectedPage(val value: Int) {
        List(0),
        Chart(1),
        Summary(2)
    }

    /**
     * Built by the subclass's createViewModel while this base class is being constructed, before
     * the subclass's own property initializers run, so an override must not rely on them.
     */
    val viewModel: MeasuredDataViewModel = createViewModel()
    abstract val screenTitle: String
    abstract fun onListReady()

    /**
     * Callbacks the list and chart pages receive through listAndChartListeners; they are invoked
     * only from the view-model listener set in onCreate.
     */
    interface ListAndChartInterface {
        fun onLoadStarted()
        fun onLoadCanceled()
        fun onLoadFailed()
        fun onLatestLoaded(latestState: MeasuredDataViewModel.LatestState)
        fun onRefreshed()
        fun onLoadFinished()
        fun onItemUpdated(position: Int, checked: Boolean)
        fun onProgress(position: Int)
        fun onDataUpdated()
    }

    /**
     * Callbacks the summary page receives through summaryListeners, relayed from the view model's
     * summary listener.
     */
    interface SummaryInterface {
        fun onLoadStarted()
        fun onLoadCanceled()
        fun onLoadFailed()
        fun onLoadFinished()
    }

    /**
     * Page count and titles follow hasSummaryPage, so with it false the pager holds two pages and
     * getItem never reaches the summary branch.
     */
    inner class ListAndChartPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {
        val titles: Array<String>

        init {
            titles = if (hasSummaryPage) {
                arrayOf(getString(R.string.category_list_and_chart_list),
                        getString(R.string.category_list_and_chart_chart),
                        getString(R.string.category_list_and_chart_summary))
            } else {
                arrayOf(getString(R.string.category_list_and_chart_list),
                        getString(R.string.category_list_and_chart_chart))
            }
        }

        /**
         * Builds each page afresh. Index 0 gives the list fragment for viewModel.listType, index 1
         * gives the chart fragment for viewModel.chartType, and any other index gives the summary
         * list; each fragment gets an empty arguments Bundle.
         */
        override fun getItem(i: Int): Fragment {
            return if (i == SelectedPage.List.value) {
                when (viewModel.listType) {
                    MeasuredDataListFragment.ListType.Weight -> WeightListFragment().apply { arguments = Bundle() }
                    MeasuredDataListFragment.ListType.BloodPressure -> BloodPressureListFragment().apply { arguments = Bundle() }
                    MeasuredDataListFragment.ListType.Motion -> MotionListFragment().apply { arguments = Bundle() }
                }
            } else if (i == SelectedPage.Chart.value) {
                when (viewModel.chartType) {
                    ChartFragment.ChartFragmentType.Weight -> WeightChartFragment().apply { arguments = Bundle() }
                    ChartFragment.ChartFragmentType.BloodPressure -> BloodPressureChartFragment().apply { arguments = Bundle() }
                    ChartFragment.ChartFragmentType.Motion -> MotionChartFragment().apply { arguments = Bundle() }
                }
            } else {
                SummaryListFragment().apply {
                    arguments = Bundle()
                }
            }
        }

        override fun getCount(): Int {
            return titles.size
        }

        /**
         * The pager passes positions from 0 until getCount, so the index stays inside titles.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

    }

    lateinit var binding: ListAndChartBinding
    /**
     * Index of the page on screen, starting at the list page (0); the page change listener in
     * onCreate keeps it current.
     */
    var selectedPosition: Int = 0
    val dataList: List<Any>
        get() = viewModel.items

    val currentValue: Any?
        get() = viewModel.selectedData

    /**
     * Both these lists and their entries may be null; every relay in onCreate skips null entries
     * with safe calls.
     */
    val listAndChartListeners: ArrayList<ListAndChartInterface?>? = ArrayList()
    val summaryListeners: ArrayList<SummaryInterface?>? = ArrayList()

    abstract fun createViewModel() : MeasuredDataViewModel
    abstract fun setupHelpButton()
    abstract fun setupCalendarButton()
    abstract val hasSummaryPage: Boolean

    /**
     * Loading starts before any view-model listener is assigned, while the recent-data request at
     * the end comes only after all three listeners are in place.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_list_and_chart)

        viewModel.startLoading(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.toolbar.setNavigationIcon(R.drawable.ic_back_nevi)
        binding.titleText.text = screenTitle
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        // The subclass hooks run first. The lines after them set the calendar image and visibility
        // again and attach the click handler, so the base version decides how the calendar button
        // ends up.
        setupHelpButton()
        setupCalendarButton()
        // The year is read once here, so a picker opened later still starts from the year in which
        // the screen was created.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        binding.calendarButton.setImageResource(R.drawable.ic_calendar_nevi)
        binding.calendarButton.visibility = View.VISIBLE
        binding.calendarButton.setOnClickListener({
            MonthPickerDialogFragment.Factory.newInstance(currentYear).apply { listener = MonthPickerListener(this@ListAndChartActivity) }
                .show(supportFragmentManager, MonthPickerDialogFragment::class.java.simpleName)
        })

        //ViewPager
        if (hasSummaryPage) {
            // Keeps both neighbours of the middle page alive, so with three pages none is
            // destroyed while swiping.
            binding.listAndChartViewpager.offscreenPageLimit = 2
        }
        val adapter = ListAndChartPagerAdapter(supportFragmentManager)
        binding.listAndChartViewpager.adapter = adapter
        binding.tabLayout.setupWithViewPager(binding.listAndChartViewpager)
        // Only page selection is tracked; the stored position is what MonthPickerListener uses to
        // choose between reloading and sharing.
        binding.listAndChartViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                selectedPosition = position
            }
        })

        // Relays each model event to every list and chart listener under a different callback
        // name, e.g. onDataAppended arrives as onLoadStarted and onDataCleared as onLoadFinished.
        // If this mapping changes, the receiving pages must change with it.
        viewModel.listener = object : MeasuredDataViewModel.MeasuredDataViewModelListener {

            override fun onDataLoaded() {
                listAndChartListeners?.forEach {
                    it?.onLatestLoaded(viewModel.latestState)
                }
            }

            override fun onDataAppended() {
                listAndChartListeners?.forEach {
                    it?.onLoadStarted()
                }
            }

            override fun onDataCleared() {
                listAndChartListeners?.forEach {
                    it?.onLoadFinished()
                }
            }

            override fun onItemSelected(position: Int) {
                listAndChartListeners?.forEach {
                    it?.onProgress(position)
                }
            }

            override fun onItemChecked(position: Int, checked: Boolean) {
                listAndChartListeners?.forEach {
                    it?.onItemUpdated(position, checked)
                }
            }

            override fun onRefreshed() {
                listAndChartListeners?.forEach {
                    it?.onDataUpdated()
                }
            }

            override fun onCanceled() {
                listAndChartListeners?.forEach {
                    it?.onLoadCanceled()
                }
            }

            override fun onFailed() {
                listAndChartListeners?.forEach {
                    it?.onLoadFailed()
                }
            }

        }

        // Shows and hides the progress dialog through the same "progress" tag that
        // showProgressDialog uses. The dialog steps are posted with runOnUiThread so they run on
        // the main thread whatever thread calls back.
        viewModel.inputListener = object : MeasuredDataViewModel.InputMeasuredDataViewModelListener {

            override fun onInputStarted() {
                runOnUiThread { (supportFragmentManager.findFragmentByTag("progress") as? ProgressDialogFragment)?.dismissAllowingStateLoss() }
            }

            override fun onInputSaved() {
                confirmLogout(true)
            }

            override fun onInputCleared() {
                runOnUiThread { showProgressDialog() }
            }

            override fun onFailed() {
                runOnUiThread { showNetworkErrorDialog(this@ListAndChartActivity) }
            }

        }

        // Like the listener above, relays summary events under other names: onSummaryLoaded
        // arrives as onLoadFinished and onSummaryCompleted as onLoadStarted.
        viewModel.summaryListener = object : MeasuredDataViewModel.MeasuredSummaryViewModelListener {

            override fun onSummaryLoaded() {
                summaryListeners?.forEach {
                    it?.onLoadFinished()
                }
            }

            override fun onSummaryCompleted() {
                summaryListeners?.forEach {
                    it?.onLoadStarted()
                }
            }

            override fun onCanceled() {
                summaryListeners?.forEach {
                    it?.onLoadCanceled()
                }
            }

            override fun onFailed() {
                summaryListeners?.forEach {
                    it?.onLoadFailed()
                }
            }

        }

        // Issued last, once all listeners are set, so the callbacks this request raises reach the
        // pages.
        viewModel.canLoadRecent(this)

    }

    override fun onDestroy() {
        super.onDestroy()

        // The model is refreshed before loading is stopped for this activity.
        viewModel.refresh()
        viewModel.stopLoading(this)
    }

    /**
     * Empty implementation of HttpDeviceInterface.onFailed; load failures reach the pages through
     * the view model's onFailed relay instead.
     */
    override fun onFailed() {}

    fun showProgressDialog() {
        // The "progress" tag is what onInputStarted looks up to dismiss this dialog.
        ProgressDialogFragment(true).show(supportFragmentManager, "progress")
    }

    /**
     * Reports a screen view named by screenTitle on every start, so each return to the screen is
     * counted again.
     */
    public override fun onStart() {
        super.onStart()

        val name = screenTitle
        val analyticsTracker = (application as KarteApplication).telemetryClient
        analyticsTracker.setScreenName(name)
        analyticsTracker.send(HitBuilders.ScreenViewBuilder().build())
    }
}
