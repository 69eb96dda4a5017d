/*
 * Defines the abstract contract that each kind of measured data implements to feed list, chart,
 * summary and input screens. Subclasses supply the list, chart and summary types, the loaded items
 * and summaries, the load states, and the checks for entering, sharing, saving and loading.
 * Progress is reported through three separate nullable listener fields: one for list and chart
 * data, one for summaries and one for data input. The only concrete logic is a shared date
 * formatter.
 */
package jp.welvovan.karte.viewmodel

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.welvovan.karte.ui.activity.category.ListAndChartActivity
import jp.welvovan.karte.ui.fragment.ChartFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredDataListFragment
import jp.welvovan.karte.ui.fragment.category.MeasuredSummaryListFragment

abstract class MeasuredDataViewModel {
    enum class LatestState {
        NotStarted, Loading, Loaded, Completed, Failed
    }

    /**
     * A subclass reports through loadNextSummaryState which of these three outcomes applies to its
     * next summary load.
     */
    enum class LoadNextSummaryState {
        CanLoadNextMonth, CanLoadRecent30, CannotLoad
    }

    interface MeasuredDataViewModelListener {
        fun onDataLoaded()
        fun onDataAppended()
        fun onDataCleared()
        fun onItemSelected(selectedPosition: Int)
        fun onItemChecked(selectedPosition: Int, isChecked: Boolean)
        fun onRefreshed()
        fun onCanceled()
        fun onFailed()
    }

    interface MeasuredSummaryViewModelListener {
        fun onSummaryLoaded()
        fun onSummaryCompleted()
        fun onCanceled()
        fun onFailed()
    }

    interface InputMeasuredDataViewModelListener {
        fun onInputStarted()
        fun onInputSaved()
        fun onInputCleared()
        fun onFailed()
    }

    companion object {
        @JvmStatic
        fun formatDate(date: Date): String {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            return dateFormat.format(date)
        }
    }

    /**
     * Each listener field is nullable and independent, so a screen sets only the one it needs and
     * the others stay null.
     */
    var listener: MeasuredDataViewModelListener? = null

    var inputListener: InputMeasuredDataViewModelListener? = null
    var summaryListener: MeasuredSummaryViewModelListener? = null

    abstract val listType: MeasuredDataListFragment.ListType

    abstract val chartType: ChartFragment.ChartFragmentType

    abstract val summaryType: MeasuredSummaryListFragment.SummaryType

    abstract val latestState: LatestState

    abstract val latestSummaryState: LatestState

    abstract val loadNextSummaryState: LoadNextSummaryState

    /**
     * The star projection lets each subclass choose its own element type, so readers must cast the
     * elements.
     */
    abstract val items: ArrayList<*>

    abstract val selectedData: Any?

    abstract val selectedDate: Date

    abstract val summaries: List<Any>

    abstract fun canEnterList(activity: ListAndChartActivity): Boolean

    abstract fun canShareList(context: Context): Boolean

    abstract fun canShareChart(activity: ListAndChartActivity): Boolean

    abstract fun canShareOnDate(context: Context, date: Date): Boolean

    abstract fun canSaveList(context: Context): Boolean

    abstract fun canSaveChart(activity: ListAndChartActivity): Boolean

    abstract fun canLoadRecent(context: Context): Boolean

    abstract fun canLoadOnDate(context: Context, date: Date): Boolean

    /**
     * reset, refresh, startLoading and stopLoading form the loading lifecycle that each subclass
     * defines.
     */
    abstract fun reset()

    abstract fun refresh()

    abstract fun startLoading(context: Context)

    abstract fun canLoadMore(): Boolean

    abstract fun stopLoading(context: Context)
}
