/*
 * Shows sleep records from a SleepListViewModel shared with the host activity as a scrolling list,
 * and opens a detail or add/update screen when an entry is chosen. The fragment observes
 * sleepList, scrollPosition and pendingPosition on that view model to redraw the adapter and move
 * the list. The factory must be assigned in onAttach before the lazy viewModel is first read
 * there. The binding from onCreateView must exist before onViewCreated wires the adapter, scroll
 * listener and observers. Pulling to refresh reloads the list from the start.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock

import javax.inject.Inject

import kotlin.concurrent.withLock

import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.sleep.SleepListModel
import jp.welvovan.karte.presentation.ui.base.BaseFragment2
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update.SleepAddUpdateActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.SleepDetailActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListViewModel

import util.DateFormatter
import util.Logger

import di.AppComponentProvider

import org.threeten.bp.LocalDate

import databinding.FragmentSleepListTabListBinding as SleepListTabListBinding

class SleepListTabListFragment : BaseFragment2(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Offset given to scrollToPositionWithOffset, so the target row lands flush with the top
         * of the list.
         */
        const val DEFAULT_VALUE = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: SleepListTabListBinding

    /**
     * Scoped to requireActivity(), so other fragments of the same activity get this instance;
     * reading it before viewModelFactory is set would throw for the uninitialized lateinit.
     */
    val viewModel: SleepListViewModel by lazy {
        ViewModelProvider(requireActivity(), viewModelFactory).get(SleepListViewModel::class.java)
    }

    private var listAdapter: SleepListTabListAdapter? = null

    private val lock = ReentrantLock()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModelFactory = AppComponentProvider.from(activity).component.viewModelFactoryProvider.get()
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SleepListTabListBinding.inflate(inflater, container, false).also {
            it.lifecycleOwner = this
            it.fragment = this
        }
        // Today's date as yyyy-MM-dd, the form LocalDate.parse reads in the pendingPosition
        // handler.
        val recordDate = DateFormatter.format("yyyy-MM-dd", Calendar.getInstance().time)
        binding.listModel = SleepListModel(
            recordDate = recordDate
        )
        binding.swipeRefresh.setOnRefreshListener(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listAdapter = SleepListTabListAdapter(
            requireContext(),
            this,
            viewModel
        )
        binding.recyclerView.adapter = listAdapter
        // The layout manager comes from the inflated layout and may be null; the scroll listener
        // gets it as is.
        val manager: RecyclerView.LayoutManager? = binding.recyclerView.layoutManager
        val sleepListScrollListener = SleepListScrollListener(
            this,
            manager
        )
        binding.recyclerView.addOnScrollListener(sleepListScrollListener)
        // Any change to sleepList redraws every row, since the adapter is not told which rows
        // changed.
        viewModel.sleepList.observe(this) {
            listAdapter?.notifyDataSetChanged()
        }
        // The cast requires the RecyclerView to use a LinearLayoutManager, otherwise it throws.
        viewModel.scrollPosition.observe(this) { scrollPosition ->
            val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(scrollPosition, DEFAULT_VALUE)
        }
        viewModel.pendingPosition.observe(this) { position ->
            lock.withLock {
                val activity = activity as? SleepListActivity
                // Only scroll while the list tab (page 1) is shown
                val selected = activity?.binding?.viewPager?.currentItem == 1
                if (selected && viewModel.getItemCount(false) > 0) {
                    // position counts days back from the first row's date; if row 0 has date D and
                    // position is 3, the scroll lands on the row just after the last row dated D
                    // minus 3. If no row has that date, indexOfLast gives -1, so the index becomes
                    // 0 (the top).
                    val baseDate = LocalDate.parse(viewModel.getSleepAt(0).recordDate).minusDays(position.toLong())
                    val index = when {
                        position != 0 -> viewModel.getSleepList()
                            .indexOfLast { LocalDate.parse(it.recordDate) == baseDate } + 1
                        else -> 0
                    }

                    val layoutManager: LinearLayoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(index, DEFAULT_VALUE)
                }
            }
        }
    }

    /**
     * Entries with a non-empty parentId open the detail screen with their list position; other
     * entries open the add/update screen, which is told whether the record date may be changed.
     * Both screens get the record date and the detail under the same keys.
     */
    fun openSleepDetailOrEdit(isRecordDateEditable: Boolean, position: Int, sleepListModel: SleepListModel) {
        Logger.log("### sleepListModel:[$sleepListModel] ###")
        when {
            sleepListModel.parentId.isNotEmpty() -> {
                val intent = Intent(requireContext(), SleepDetailActivity::class.java)
                intent.putExtra("SLEEP_DETAIL_MODEL_INDEX_KEY", position)
                intent.putExtra("RECORD_DATE_KEY", sleepListModel.recordDate)
                intent.putExtra("SLEEP_DETAIL_MODEL_KEY", sleepListModel.detail)
                startActivity(intent)
            }
            else -> {
                val intent = Intent(requireContext(), SleepAddUpdateActivity::class.java)
                intent.putExtra("IS_RECORD_DATE_UPDATE_POSSIBLE_KEY", isRecordDateEditable)
                intent.putExtra("RECORD_DATE_KEY", sleepListModel.recordDate)
                intent.putExtra("SLEEP_DETAIL_MODEL_KEY", sleepListModel.detail)
                startActivity(intent)
            }
        }
    }

    override fun onRefresh() {
        // The spinner is cleared at once rather than when loading ends, then the list reloads from
        // the start.
        binding.swipeRefresh.isRefreshing = false
        viewModel.loadInitialSleeps()
    }
}
