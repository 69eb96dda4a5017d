/*
 * Shows a list of medicine-taking records ordered newest date first, which grows in both
 * directions as the user scrolls and can be pulled to refresh. Loading goes through
 * TakingMedicineTabListViewModel: the fragment computes date ranges, calls loadTakingMedicineRange
 * with a LoadMedicineType, and reacts to the view model's LiveData for list changes, loading
 * state, errors, scroll targets and item taps. The view model's isLoading flag is shared by every
 * loader here, and each load path sets it before requesting data so that overlapping requests are
 * skipped. Event-bus messages about registering or finishing medicines reload the months around
 * the first visible row. A tap opens one of two register activities from the host
 * MedicineTopActivity.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.taking_list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.fragmentView
import jp.welvovan.karte.extensions.observeChanges
import jp.welvovan.karte.models.eventbus.MedicineFinishEvent
import jp.welvovan.karte.models.eventbus.MedicineRegisterCompleteEvent
import jp.welvovan.karte.models.eventbus.TakingMedicineRegisterCompleteEvent
import jp.welvovan.karte.models.medicine.LoadMedicineType
import jp.welvovan.karte.presentation.ui.base.BaseFragment2
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineClothesRegisterActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.MedicineTopActivity
import jp.welvovan.karte.utils.Bus
import util.Logger
import util.autoDispose
import di.AppComponentProvider
import jp.welvovan.karte.ui.fragment.EndlessScrollListener
import javax.inject.Inject
import org.threeten.bp.LocalDate
import databinding.FragmentTakingMedicineTabListBinding

// 服用・服用対象タブのリスト
class TakingMedicineTabListFragment : BaseFragment2(), SwipeRefreshLayout.OnRefreshListener {
    companion object {
        /**
         * Reloads the months around the newest date currently on screen. The first visible row's
         * date is stored on the view model as pendingScrollDate, and its year and month are passed
         * to loadCalendarMonth. When no row is visible, or the layout manager is not a
         * LinearLayoutManager, the position falls back to -1 and nothing is loaded.
         */
        private fun loadMonthOfFirstVisibleItem(fragment: TakingMedicineTabListFragment) {
            with(fragment) {
                val firstVisibleItemPosition =
                    (binding.takingMedicineTabListViewRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                        ?: -1 // 現在見えている一番日付が新しいポジション
                Logger.debug("### 現在見えている一番日付が新しいポジション:[$firstVisibleItemPosition] ###")
                if (firstVisibleItemPosition != -1) {
                    val date = viewModel.getItem(firstVisibleItemPosition).date
                    viewModel.pendingScrollDate = date
                    val localDate = LocalDate.parse(viewModel.pendingScrollDate)
                    Logger.debug("### 現在見えている一番日付が新しいポジションの日付:[${viewModel.pendingScrollDate}] year:[${localDate.year}] month:[${localDate.monthValue}] ###")
                    loadCalendarMonth(localDate.year, localDate.monthValue)
                }
            }
        }

        /**
         * Starts a fresh INIT load, and is skipped entirely while another load is running. today
         * is re-read from the clock first, so a later refresh moves the upper bound. The range
         * runs from the first day of the previous month to today; for example, today being the
         * 15th gives the 1st of last month through the 15th of this month.
         */
        private fun loadInitialData(fragment: TakingMedicineTabListFragment) {
            with(fragment) {
                if (!viewModel.isLoading) {
                    viewModel.isLoading = true // ロード重複防止
                    viewModel.today = LocalDate.now()
                    viewModel.let {
                        it.loadTakingMedicineRange(
                            isForward = true,
                            isInitialize = false,
                            type = LoadMedicineType.INIT,
                            from = LocalDate.of(
                                viewModel.today.minusMonths(1).year,
                                viewModel.today.minusMonths(1).monthValue,
                                1
                            ),
                            to = viewModel.today
                        )
                    }
                }
            }
        }
    }

    /**
     * Marked for injection but assigned by hand in onAttach. It must be set before viewModel is
     * first read, because the lazy block uses it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private val viewModel: TakingMedicineTabListViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(TakingMedicineTabListViewModel::class.java)
    }
    /**
     * Valid only after onCreateView; the companion helpers, the observers and the scroll listener
     * all reach the RecyclerView through it.
     */
    lateinit var binding: FragmentTakingMedicineTabListBinding
    /**
     * Replaced by setupAdapter on view creation and whenever the view model reports the list was
     * cleared; null until then, hence the safe call in the list observer.
     */
    private var adapter: TakingMedicineTabListAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Order matters: the factory is fetched before addObserver below, which is the first
        // access to the lazy viewModel.
        viewModelFactory = AppComponentProvider.from(activity).appComponent.viewModelFactoryProvider.get()
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            FragmentTakingMedicineTabListBinding.inflate(inflater, container, false).apply {
                // Lets data-binding expressions in the layout observe LiveData with this
                // fragment's lifecycle.
                lifecycleOwner = this@TakingMedicineTabListFragment
            }
        // The fragment itself handles pull-to-refresh through onRefresh.
        binding.takingMedicineTabListViewRefresh.setOnRefreshListener(this)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    /**
     * Wires three event-bus streams and the view model's LiveData to the UI. Registration-complete
     * and finish events reload around the first visible date instead of patching rows, while a
     * taking-registration event is handed straight to updateTakingMedicine.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 服用・服用対象から※登録した時の動き
        Bus.events.ofType(MedicineRegisterCompleteEvent::class.java)
            .subscribe {
                // 表示位置の更新
                loadMonthOfFirstVisibleItem(this)
            }.autoDispose(this)

        Bus.events.ofType(TakingMedicineRegisterCompleteEvent::class.java)
            .subscribe { event ->
                with(this@TakingMedicineTabListFragment) {
                    viewModel.let {
                        it.updateTakingMedicine(event)
                    }
                }
            }.autoDispose(this)

        Bus.events.ofType(MedicineFinishEvent::class.java)
            .subscribe {
                // 表示位置の更新
                loadMonthOfFirstVisibleItem(this)
            }.autoDispose(this)
        // The adapter is created before the observers are attached, so the first list emission
        // already has an adapter to notify.
        setupAdapter()
        // Loading, authentication-error and error-message feedback is delegated to the host
        // activity, and is skipped when the host is not a MedicineTopActivity.
        with(viewModel) {
            // ローディング表示
            loadingEvent.observeChanges(this@TakingMedicineTabListFragment) { isLoading ->
                if (isLoading) {
                    (activity as? MedicineTopActivity)?.run { showLoading(true) } // 画面ローディング表示
                } else {
                    (activity as? MedicineTopActivity)?.run { hideLoading() } // 画面ローディング非表示
                }
            }

            // 認証エラー
            duplicateEvent.observeChanges(this@TakingMedicineTabListFragment) {
                Logger.error("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                (activity as? MedicineTopActivity)?.logoutAndMoveToLogin()
            }

            // エラー取得
            errorMessage.observeChanges(this@TakingMedicineTabListFragment) {
                (activity as? MedicineTopActivity)?.showError(it) // エラー表示
            }

            // RecyclerDataリセット
            isRecyclerViewCleared.observeChanges(this@TakingMedicineTabListFragment) {
                if (it) {
                    // A cleared list gets a brand-new adapter rather than a notify call; false
                    // values are ignored.
                    setupAdapter()
                }
            }

            // 服用・服用対象リストデータセット
            takingMedicineList.observeChanges(this@TakingMedicineTabListFragment) {
                // Only a full refresh is issued, so every emitted list redraws all rows.
                adapter?.notifyDataSetChanged()
            }

            // スクロール位置変更
            scrollPosition.observeChanges(this@TakingMedicineTabListFragment) {
                val layoutManager =
                    binding.takingMedicineTabListViewRecycler.layoutManager as LinearLayoutManager
                // Offset 0 puts the target row flush with the top of the list; the cast expects
                // the RecyclerView to use a LinearLayoutManager.
                layoutManager.scrollToPositionWithOffset(it, 0)
            }

            // エラー
            errorResId.observeChanges(this@TakingMedicineTabListFragment) {
                // The snackbar text comes from the fixed dialog_server_error_message string, and
                // no snackbar is shown when the fragment has no view.
                val view = fragmentView()
                if (view != null) {
                    Snackbar.make(
                        view,
                        requireContext().getString(R.string.dialog_server_error_message),
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }

            // 服用・服用対象リストアイテムクリック
            selectedPosition.observeChanges(this@TakingMedicineTabListFragment) {
                val activity = activity as? MedicineTopActivity
                activity?.run {
                    // The position is passed as INDEX_KEY together with the item itself as
                    // MEDICINE_KEY, and both branches use request code 101. Because
                    // startActivityForResult runs on the host activity, the result goes to
                    // MedicineTopActivity, not to this fragment.
                    viewModel.getItem(it).let { item ->
                        Logger.debug("### index:[$it] [" + item.medicine.label + "]データの記録・更新 ###")
                        // Medicine type 5 goes to the clothes register screen; every other type
                        // uses the standard taking register screen.
                        if (item.medicine.type == 5) {
                            // 着脱の場合
                            startActivityForResult(
                                Intent(
                                    this,
                                    TakingMedicineClothesRegisterActivity::class.java
                                ).putExtra(
                                    "INDEX_KEY",
                                    it
                                ).putExtra(
                                    "MEDICINE_KEY",
                                    item
                                ), 101
                            )
                        } else {
                            startActivityForResult(
                                Intent(
                                    this,
                                    TakingMedicineRegisterActivity::class.java
                                ).putExtra(
                                    "INDEX_KEY",
                                    it
                                ).putExtra(
                                    "MEDICINE_KEY",
                                    item
                                ), 101
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onRefresh() {
        // The swipe spinner is hidden at once, and progress is shown instead by the host
        // activity's loading indicator through loadingEvent. If a load is already running,
        // loadInitialData does nothing.
        binding.takingMedicineTabListViewRefresh.run { isRefreshing = false }
        loadInitialData(this)
    }

    /**
     * Bridges EndlessScrollListener's loadMore callback to date-range loads; isUpScroll is passed
     * through unchanged as isForward.
     */
    inner class LoadMoreScrollListener(layoutManager: LinearLayoutManager) : EndlessScrollListener(layoutManager) {
        override fun loadMore(isUpScroll: Boolean) {
            // ここからに過去と未来をスクロールした時の動き
            loadRawData(this@TakingMedicineTabListFragment, isForward = isUpScroll)
        }

        override fun onStateChanged(newState: Int) {
            // 処理なし
        }

        /**
         * When isForward is true, older dates are loaded, ending the day before the last (oldest)
         * row. Otherwise newer dates are loaded, starting the day after the first (newest) row and
         * never going past today.
         */
        private fun loadRawData(fragment: TakingMedicineTabListFragment, isForward: Boolean) {
            if (!(fragment.viewModel.isLoading)) {
                with(fragment) {
                    if (isForward) {
                        if (!viewModel.isLoading) {
                            viewModel.isLoading = true
                            // For example, an oldest row on the 10th gives startDate the 9th and a
                            // range from the 1st to the 9th of that month, while an oldest row on
                            // the 1st gives the whole previous month. The start is never earlier
                            // than the fixed floor date in the literal below.
                            viewModel.takingMedicineList.value?.let { it ->
                                val startDate = LocalDate.parse(it.last().date).minusDays(1)
                                viewModel.let {
                                    it.loadTakingMedicineRange(
                                        type = LoadMedicineType.OLDER,
                                        from = if (startDate.withDayOfMonth(1)
                                                .compareTo(LocalDate.parse("2020-01-01")) < 0
                                        )
                                            LocalDate.parse("2020-01-01")
                                        else startDate.withDayOfMonth(1),
                                        to = startDate
                                    )
                                }
                            }
                        }
                    } else {
                        val localDate =
                            if (viewModel.takingMedicineList.value != null) LocalDate.parse(
                                viewModel.getItem(
                                    0
                                ).date
                            ) else viewModel.today
                        // Newer data is requested only when the newest row is before today; with
                        // no list yet, today is used, which skips the load.
                        if (localDate.compareTo(viewModel.today) < 0) {
                            if (!viewModel.isLoading) {
                                viewModel.isLoading = true
                                viewModel.takingMedicineList.value?.let {
                                    LocalDate.parse(it.first().date).plusDays(1)
                                }?.let { nextDate ->
                                    if (nextDate.compareTo(viewModel.today) > 0)
                                        // Guard for a next day beyond today: the flag set just
                                        // above is released so that later scrolls can load again.
                                        viewModel.isLoading = false
                                    else
                                        viewModel.let {
                                            // Loads at most one month. A newest row on the 5th
                                            // gives nextDate the 6th and an end on the 5th of the
                                            // next month, cut back to today when that end is not
                                            // before today.
                                            it.loadTakingMedicineRange(
                                                type = LoadMedicineType.NEWER,
                                                from = nextDate,
                                                to = if (nextDate.plusMonths(1)
                                                        .minusDays(1) >= viewModel.today
                                                ) viewModel.today else nextDate.plusMonths(
                                                    1
                                                ).minusDays(1)
                                            )
                                        }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new adapter bound to the view model, attaches it, and adds a
     * LoadMoreScrollListener built on the RecyclerView's current LinearLayoutManager.
     */
    private fun setupAdapter() {
        adapter =
            TakingMedicineTabListAdapter(
                requireContext(),
                viewModel
            ).apply {
                binding.takingMedicineTabListViewRecycler.adapter = this
                // スクロールリスナーセット
                binding.takingMedicineTabListViewRecycler.addOnScrollListener(
                    LoadMoreScrollListener(
                        binding.takingMedicineTabListViewRecycler.layoutManager as LinearLayoutManager
                    )
                )
            }
    }

    /**
     * Requests roughly three calendar months around the given month, with focusDate set to that
     * month's last day. For a month M with 30 days, nowDate is the 30th, from is the 1st of M-1,
     * and to is the same day in M+1 (clamped to that month's length), replaced by today once that
     * end is not before today.
     */
    private fun loadCalendarMonth(loadYear: Int, loadMonth: Int) {
        viewModel.run {
            // Unlike the other loaders, this sets the flag without checking it first, so an event
            // can start a load while another one is running.
            isLoading = true // ロード重複防止
            LocalDate.of(
                loadYear,
                loadMonth,
                LocalDate.of(loadYear, loadMonth, 1).lengthOfMonth()
            ).let { nowDate ->
                viewModel.loadTakingMedicineRange(
                    isForward = true,
                    type = LoadMedicineType.CALENDAR,
                    from = nowDate.minusMonths(1).withDayOfMonth(1).let {
                        // Ranges never start before the fixed floor date; an earlier first day is
                        // replaced by it.
                        if (it.compareTo(LocalDate.parse("2020-01-01")) < 0)
                            LocalDate.parse("2020-01-01")
                        else it
                    },
                    to = nowDate.plusMonths(1).takeIf { it < today } ?: today,
                    focusDate = nowDate
                )
            }
        }
    }
}
