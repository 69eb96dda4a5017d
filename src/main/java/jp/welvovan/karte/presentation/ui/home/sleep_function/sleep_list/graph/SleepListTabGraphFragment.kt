/*
 * Shows sleep records as a horizontal graph list, using a SleepListViewModel shared across the
 * activity. onAttach must set viewModelFactory before the lazy viewModel is first read.
 * onViewCreated sets up the adapter and the touch and scroll listeners, then observes three
 * streams: graphTabs refreshes the adapter, scrollTarget jumps to a given position and offset, and
 * pendingPosition turns a per-day position into a graph-tab index before scrolling.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.graph

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import kotlin.concurrent.withLock
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.presentation.ui.base.BaseFragment
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListViewModel
import di.AppComponentProvider
import databinding.FragmentSleepListTabGraphBinding as SleepListTabGraphBinding
import util.Logger

class SleepListTabGraphFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built on first access from the activity's store, so other users of that activity get the
     * same instance; reading it before onAttach sets viewModelFactory throws.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), viewModelFactory).get(SleepListViewModel::class.java)
    }

    private lateinit var binding: SleepListTabGraphBinding
    private var adapter: SleepListGraphAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModelFactory = AppComponentProvider.from(activity).component.viewModelFactoryProvider.get()
        // From here on, the view model receives this fragment's lifecycle events.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SleepListTabGraphBinding.inflate(inflater, container, false)
        binding.run {
            // Lets LiveData bindings in the layout follow this fragment's lifecycle.
            lifecycleOwner = this@SleepListTabGraphFragment
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        layoutManager.reverseLayout = true // グラフ要素は左が過去、右が指定タブの種類の日付にする

        binding.recyclerView.layoutManager = layoutManager
        val adapter = SleepListGraphAdapter(requireContext(), viewModel)
        binding.recyclerView.adapter = adapter
        // Stored so the graphTabs observer can refresh it; it stays null until this point.
        this.adapter = adapter

        binding.leftTouchArea.setOnTouchListener(GraphTouchListener())
        binding.rightTouchArea.setOnTouchListener(GraphTouchListener())

        binding.recyclerView.addOnScrollListener(
            GraphScrollListener(this@SleepListTabGraphFragment, binding.recyclerView.layoutManager)
        )

        viewModel.graphTabs.observe(this@SleepListTabGraphFragment) {
            this@SleepListTabGraphFragment.adapter?.notifyDataSetChanged()
        }

        // The pair's first value is the adapter position and its second is the pixel offset from
        // the start edge.
        viewModel.scrollTarget.observe(this@SleepListTabGraphFragment) {
            (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it.first, it.second)
        }

        viewModel.pendingPosition.observe(this@SleepListTabGraphFragment) { toStartPosition ->
            lock.withLock {
                // リスト追加後UIが決定される前に発動してpagerがまだ生成されていない場合nullなのでその場合は無視
                if ((activity as? SleepListActivity)?.binding?.viewPager?.currentItem != DEFAULT_TAB_INDEX) {
                    return@observe
                }
                // Returns before getSleepAt is called, so the lookup below never runs on empty
                // data.
                if (viewModel.getItemCount(true) <= 0) {
                    return@observe
                }

                // 日付単位で渡されたポジションをグラフタブのポジションに変換する
                val recordDate = viewModel.getSleepAt(if (0 <= toStartPosition - 1) toStartPosition - 1 else 1).recordDate
                // Position 0 maps straight to tab 0. Otherwise the date of the record before it is
                // matched against each tab's first sleep; for example, toStartPosition 5 uses
                // record 4's date. If no tab matches, the result is -1, which is clamped to 0 when
                // scrolling.
                val position = if (toStartPosition == 0) 0 else viewModel.graphTabs.value.orEmpty()
                    .indexOfFirst { tab -> tab.sleeps[0].recordDate == recordDate }

                Logger.debug("### 渡されたポジションは日付単位でのポジションなのでこれをグラフタブのポジションに変換 toDate:[$recordDate] [$toStartPosition] → [$position] ###")

                (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    if (position < 0) 0 else position,
                    0
                )
            }
        }
    }

    /**
     * Held for each pendingPosition conversion and scroll. Although declared after onViewCreated,
     * it is set when the fragment is constructed, before any observer can run.
     */
    private val lock = ReentrantLock()

    companion object {
        // Pager index at which pending positions are applied; they are ignored while any other tab
        // is shown.
        const val DEFAULT_TAB_INDEX = 0
    }
}
