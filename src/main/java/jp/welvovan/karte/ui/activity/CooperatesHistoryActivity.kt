/*
 * Shows a paged list of cooperation history entries fetched over the network and lets the user
 * open the specimen records behind one entry. onCreate wires the RecyclerView, its adapter and two
 * view-model listeners, then starts the first page. loadHistory reads the stored access token and
 * enqueues a page request with a CooperatesHistoryResponseCallback on the shared view model. The
 * listener set on that view model turns each outcome into footer state and list refreshes.
 * Scrolling to the end calls loadHistory again, tapping a row enqueues a specimen lookup answered
 * through viewModel.specimenListener, and both pending calls are cancelled when the activity is
 * destroyed.
 */
package jp.welvovan.karte.ui.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.utils.NetworkUtils
import jp.welvovan.karte.db.DatabaseHelper
import databinding.ActivityCooperatesHistoryBinding2 as ActivityCooperatesHistoryBinding
import databinding.AdapterQrResultFooterBinding as FooterItemBinding
import databinding.ListItemCooperatesHistoryBinding as ItemCooperatesHistoryBinding
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.network.ApiClientFactory
import jp.welvovan.karte.presentation.ui.category.CategoryTopFragmentActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.viewmodel.CooperatesHistoryResponseCallback
import jp.welvovan.karte.viewmodel.CooperatesHistoryViewModel
import jp.welvovan.karte.viewmodel.CooperatesSpecimenResponseCallback
import retrofit2.converter.gson.GsonConverterFactory
import util.ToastHelper

class CooperatesHistoryActivity : NetworkCheckActivity() {

    companion object {
        /**
         * Posts a CooperatesHistoryListUpdater to the UI thread with whether the shared list has
         * entries, so listener callbacks can call this from any thread.
         */
        fun refreshListState(activity: CooperatesHistoryActivity) {
            val isListNonEmpty = activity.viewModel.cooperatesList.isNotEmpty()
            activity.runOnUiThread(CooperatesHistoryListUpdater(isListNonEmpty, activity))
        }
    }

    lateinit var binding: ActivityCooperatesHistoryBinding
    /**
     * One view model per activity instance; the adapter, the listeners and the scroll listener all
     * read its list or state, so it exists before onCreate runs.
     */
    val viewModel = CooperatesHistoryViewModel()

    /**
     * Always true here, so onCreate starts the first load whenever initialLoadStarted is still
     * false.
     */
    private val loadOnCreate = true

    /**
     * 初回データのロードがスタートした状態にあるかどうか
     */
    private var initialLoadStarted: Boolean = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_cooperates_history)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            title = ""
            setDisplayHomeAsUpEnabled(true)
        }
        binding.toolbar.setNavigationIcon(R.drawable.karte_back)
        binding.btnClose.setOnClickListener(CooperatesHistoryBackClickListener(this))

        // adapter のセットアップ
        binding.historyList.layoutManager = LinearLayoutManager(this)
        binding.historyList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // The adapter holds the view model's list object itself, so entries added there show up
        // after notifyDataSetChanged; both listeners are assigned before the adapter is attached
        // because onCreateViewHolder copies them into each holder when it is created.
        val adapter = MyAdapter(this, viewModel.cooperatesList)
        adapter.retryListener = CooperatesHistoryRetryListener(this)
        adapter.itemClickListener = object : CooperatesHistoryItemAdapterClickListener {
            override fun onItemClick(position: Int) {
                // Offline taps only show a toast on the root view and start no request.
                if (!NetworkUtils.isNetworkConnect(this@CooperatesHistoryActivity.applicationContext)) {
                    this@CooperatesHistoryActivity.findRootView()?.let { ToastHelper.show(it) }
                    return
                }
                // The position is checked against the list size because the footer row sits at
                // index size, which has no data entry.
                if (position < viewModel.cooperatesList.size) {
                    val cooperatesData = viewModel.cooperatesList[position]
                    val category = cooperatesData.record_date
                    val patientId = cooperatesData.foreign_id
                    val date = cooperatesData.record_date
                    this@CooperatesHistoryActivity.showProgress(false)

                    val databaseHelper = DatabaseHelper.getInstance(this@CooperatesHistoryActivity)
                    val userId = databaseHelper.getUserId()
                    var accessToken = ""
                    try {
                        // The stored token is split on '=' and only the last part is kept, so a
                        // stored value like key=abc gives abc and a value without '=' is used
                        // whole; a missing token leaves the string empty.
                        accessToken = databaseHelper.getAccessToken(userId).split("=").last()
                    } catch (e: DatabaseAccessTokenNullException) {
                        // トークンが無い場合は空文字のまま
                    }
                    // Without a token no request is made and the specimen listener's onFailed runs
                    // directly, which hides the progress.
                    if (accessToken.isEmpty()) {
                        viewModel.specimenListener?.onFailed()
                    } else {
                        val call = ApiClientFactory.createRetrofit(this@CooperatesHistoryActivity, GsonConverterFactory.create(), null)
                            .create(CooperatesHistoryViewModel.CooperatesHistoryService::class.java)
                            .fetchSpecimens(date, accessToken)
                        // Kept on the view model so onDestroy can cancel it.
                        viewModel.specimenCall = call
                        call?.enqueue(CooperatesSpecimenResponseCallback(viewModel, date, patientId))
                    }
                }
            }
        }
        binding.historyList.adapter = adapter

        viewModel.listener = object : CooperatesHistoryViewModel.CooperatesHistoryViewModelListener {

            // Maps the view model's latest state onto the footer: Failed shows the retry button
            // and Completed hides the footer; any other state leaves the footer state as it is.
            override fun onLoaded() {
                if (viewModel.latestState == CooperatesHistoryViewModel.LatestState.Failed) {
                    adapter.loadingState = MyAdapter.LoadingState.FAILED
                } else if (viewModel.latestState == CooperatesHistoryViewModel.LatestState.Completed) {
                    adapter.loadingState = MyAdapter.LoadingState.NONE
                }
            }

            // Each of these outcomes refreshes the list state on the UI thread and rebinds all
            // rows, which also redraws the footer for its current loadingState.
            override fun onCompleted() {
                refreshListState(this@CooperatesHistoryActivity)
                binding.historyList.adapter?.notifyDataSetChanged()
            }

            override fun onCanceled() {
                refreshListState(this@CooperatesHistoryActivity)
                binding.historyList.adapter?.notifyDataSetChanged()
            }

            // A connection error dialog is shown before the same refresh the other outcomes do.
            override fun onFailed() {
                val dialog = AlertDialogFragment()
                dialog.title = getString(R.string.config_server_settings_connection_error)
                dialog.message = getString(R.string.normal_error_message)
                dialog.show(supportFragmentManager, AlertDialogFragment::class.java.simpleName)
                refreshListState(this@CooperatesHistoryActivity)
                binding.historyList.adapter?.notifyDataSetChanged()
            }
        }

        viewModel.specimenListener = object : CooperatesHistoryViewModel.CooperatesHistorySpecimenViewModelListener {

            // Hides the progress first; with no records an informational dialog appears, otherwise
            // the specimens screen opens with a URL built from the record date and foreign id.
            override fun onRecordsLoaded(date: String, hasRecords: Boolean, foreignId: Int) {
                this@CooperatesHistoryActivity.hideProgress()
                if (!hasRecords) {
                    // 1つも存在しない場合
                    val dialog = AlertDialogFragment()
                    dialog.title = getString(R.string.cooperates_specimen_send_message)
                    dialog.message = getString(R.string.cooperates_specimen_none_message)
                    dialog.show(supportFragmentManager, AlertDialogFragment::class.java.simpleName)

                } else {
                    // The date is inserted as given and foreignId as a decimal number in the path.
                    val urlForceUrl = String.format("%s/user/#/specimens/list/%s/%d", "https://records.example", date, foreignId)
                    val intent = Intent(this@CooperatesHistoryActivity, CategoryTopFragmentActivity::class.java)
                    intent.putExtra("type", "specimens")
                    intent.putExtra("key_forced_url", urlForceUrl)
                    startActivity(intent)
                }
            }

            override fun onCanceled() {
                this@CooperatesHistoryActivity.hideProgress()
            }

            override fun onFailed() {
                this@CooperatesHistoryActivity.hideProgress()
            }
        }

        // リスナーのセットアップ
        val listener = CooperatesHistoryScrollListener(binding.historyList.layoutManager)
        // CooperatesHistoryScrollListener casts the layout manager to LinearLayoutManager, so this
        // must come after the layout manager is set above.
        binding.historyList.addOnScrollListener(listener)

        // initialLoadStarted keeps this instance from starting the first load twice.
        if (!initialLoadStarted && loadOnCreate) {
            // 初回ロードを開始
            initialLoadStarted = true
            loadHistory()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Both requests, if any are still pending, are cancelled when the screen goes away.
        viewModel.cooperatesCall?.cancel()
        viewModel.specimenCall?.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back button.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts the next page only when the state is not Completed and hasMore is true; with no token
     * it marks the load Failed and notifies the listener instead. Only when a request is enqueued
     * is the footer switched to Loading and every row rebound; otherwise the method returns
     * without touching the adapter.
     */
    fun loadHistory() {
        var isLoadStarted = false
        if (viewModel.latestState != CooperatesHistoryViewModel.LatestState.Completed) {
            val databaseHelper = DatabaseHelper.getInstance(this)
            val userId = databaseHelper.getUserId()
            var accessToken = ""
            try {
                accessToken = databaseHelper.getAccessToken(userId).split("=").last()
            } catch (e: DatabaseAccessTokenNullException) {
                // トークンが無い場合は空文字のまま
            }
            if (accessToken.isEmpty()) {
                // onLoaded runs before onFailed so the footer is already set to FAILED when the
                // dialog and list refresh happen.
                viewModel.latestState = CooperatesHistoryViewModel.LatestState.Failed
                viewModel.listener?.onLoaded()
                viewModel.listener?.onFailed()
            } else if (viewModel.hasMore) {
                // hasMore is cleared before the request so repeated scroll events do not enqueue
                // another page while it stays false.
                viewModel.hasMore = false
                // onLoaded fires only on the switch into Loading, not on every call.
                if (viewModel.latestState != CooperatesHistoryViewModel.LatestState.Loading) {
                    viewModel.latestState = CooperatesHistoryViewModel.LatestState.Loading
                    viewModel.listener?.onLoaded()
                }
                val call = ApiClientFactory.createRetrofit(this, GsonConverterFactory.create(), null)
                    .create(CooperatesHistoryViewModel.CooperatesHistoryService::class.java)
                    .fetchCooperatesPage(viewModel.page, 15, accessToken)
                viewModel.cooperatesCall = call
                call?.enqueue(CooperatesHistoryResponseCallback(viewModel))
                isLoadStarted = true
            }
        }
        if (!isLoadStarted) {
            // ロードが可能な状態でなければここで処理を終了
            return
        }
        // The cast holds because onCreate attaches a MyAdapter before any call can reach here.
        val adapter = binding.historyList.adapter as MyAdapter
        adapter.loadingState = MyAdapter.LoadingState.Loading
        adapter.notifyDataSetChanged()
    }

    /**
     * アダプタ
     */
    class MyAdapter(context: Context, val items: ArrayList<CooperatesHistoryViewModel.CooperatesData>) : RecyclerView.Adapter<MyAdapter.CooperatesViewHolder>() {

        /**
         * View type for the footer row; data rows use the default type from super.
         */
        val loadingViewType = 1  /* ローディングアイテム */

        var itemClickListener: CooperatesHistoryItemAdapterClickListener? = null
        var retryListener: View.OnClickListener? = null

        enum class LoadingState {
            Loading,
            Completed,
            NONE,
            FAILED,
        }
        /**
         * Starts as Loading so the footer shows a progress bar before the first result.
         */
        var loadingState = LoadingState.Loading

        override fun getItemViewType(position: Int): Int {
            // With items present the count is size + 1, so the last position, index size, is the
            // footer; for 15 items that is position 15 of 16.
            if (position != 0 && position == itemCount - 1) {
                return loadingViewType
            }
            return super.getItemViewType(position)
        }

        override fun getItemId(position: Int): Long {
            if (position != 0 && position == itemCount - 1) {
                // 最終行はローディングフッタ
                return -1
            }
            return super.getItemId(position)
        }

        override fun getItemCount(): Int {
            // An empty list yields zero rows, footer included; otherwise one footer row is added
            // after the data.
            if (items.size == 0) {
                return 0
            }
            return items.size + 1
        }

        override fun onBindViewHolder(holder: CooperatesViewHolder, position: Int) {
            if (position != 0 && position == itemCount - 1) {
                // Loading Footer
                val params = holder.itemView.layoutParams as RecyclerView.LayoutParams

                val footerBinding = holder.footerBinding

                // Loading shows the progress bar at full width with wrap-content height and hides
                // the retry button.
                if (loadingState == LoadingState.Loading) {
                    // draw loading indicator
                    params.height = RecyclerView.LayoutParams.WRAP_CONTENT
                    params.width = RecyclerView.LayoutParams.MATCH_PARENT
                    holder.itemView.visibility = View.VISIBLE
                    footerBinding?.loadingProgressBar?.visibility = View.VISIBLE
                    footerBinding?.retryButton?.visibility = View.GONE
                    holder.itemView.layoutParams = params
                } else if (loadingState == LoadingState.Completed) {
                    // animation for setting height to 0
                    val animator = ValueAnimator.ofInt(holder.itemView.measuredHeight, 0)
                    animator.addUpdateListener(AnimatorListener(params, holder))
                    animator.duration = 500L
                    animator.start()
                    loadingState = LoadingState.NONE
                } else if (loadingState == LoadingState.FAILED) {
                    // FAILED swaps the progress bar for the retry button, whose click runs
                    // retryListener.
                    footerBinding?.loadingProgressBar?.visibility = View.GONE
                    footerBinding?.retryButton?.visibility = View.VISIBLE
                } else {
                    // NONE collapses the footer to zero size and hides it.
                    params.height = 0
                    params.width = 0
                    holder.itemView.visibility = View.GONE
                    holder.itemView.layoutParams = params
                }
            } else {
                val item = items[position]
                val binding = holder.itemBinding

                binding?.historyLabel?.text = item.source_srd

                // created_at is parsed as a UTC timestamp with milliseconds and a literal Z;
                // unparsable text yields null and leaves the timestamp label as it is.
                val date = try {
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    format.timeZone = calendar.timeZone
                    format.parse(item.created_at)
                } catch (e: ParseException) {
                    null
                }
                if (date != null) {
                    // Formatted in the formatter's default time zone with a Japanese
                    // year-month-day hour:minute pattern.
                    val disp = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.JAPAN).format(date)
                    binding?.historyTimestamp?.text = disp
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CooperatesViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Footer holders get retryListener and row holders get itemClickListener at creation
            // time, so a listener assigned later does not reach holders that already exist.
            if (viewType == loadingViewType) {
                val footerBinding = FooterItemBinding.inflate(inflater, parent, false)
                val holder = CooperatesViewHolder(footerBinding = footerBinding, view = footerBinding.root)
                holder.footerBinding?.retryButton?.setOnClickListener(retryListener)
                return holder

            } else {
                val binding = ItemCooperatesHistoryBinding.inflate(inflater, parent, false)
                val holder = CooperatesViewHolder(itemBinding = binding, view = binding.root)
                // クリックリスナーのセットアップ
                holder.clickListener = itemClickListener
                holder.itemView.setOnClickListener { holder.onClick(it) }
                return holder
            }
        }

        class CooperatesViewHolder(
            val footerBinding: FooterItemBinding? = null,
            val itemBinding: ItemCooperatesHistoryBinding? = null,
            val view: View
        ) : RecyclerView.ViewHolder(view), View.OnClickListener {

            var clickListener: CooperatesHistoryItemAdapterClickListener? = null

            override fun onClick(v: View?) {
                // Reports the holder's adapter position as read at click time, not the position it
                // was bound at.
                clickListener?.onItemClick(this.adapterPosition)
            }
        }

        private class AnimatorListener(val params: RecyclerView.LayoutParams, val holder: CooperatesViewHolder) : ValueAnimator.AnimatorUpdateListener {

            override
            fun onAnimationUpdate(animation: ValueAnimator) {
                val animatedValue = animation.animatedValue
                // Each animation frame writes the new height only when it differs, reassigning
                // layoutParams so the footer is laid out again.
                if (animatedValue != null && animatedValue is Int && params.height != animatedValue) {
                    params.height = animatedValue
                    holder.itemView.layoutParams = params
                }
            }
        }
    }

    interface CooperatesHistoryItemAdapterClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Inner so it can read the activity's view model; subclasses decide what loadMore does.
     */
    abstract inner class InfiniteScrollListener(val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        abstract fun loadMore()

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // After a failure, scrolling triggers no reload.
            if (viewModel.latestState == CooperatesHistoryViewModel.LatestState.Failed) {
                return
            }
            if (dy <= 0) {
                /* Down to Up または 水平スクロール */
                return
            }

            val childCount = recyclerView.childCount
            val totalCount = layoutManager.itemCount
            val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

            // Fires when the last item is reached: with 16 items, first visible position 10 and 6
            // attached children, 6 + 10 equals 16.
            if (totalCount > 0 && totalCount == childCount + pastVisibleItems) {
                loadMore()
            }
        }
    }

    inner class CooperatesHistoryScrollListener(layoutManager: RecyclerView.LayoutManager?)
        : InfiniteScrollListener(layoutManager as LinearLayoutManager) {

        override fun loadMore() {
            // Delegates to loadHistory, whose state and hasMore checks decide whether a request is
            // actually made.
            loadHistory()
        }
    }
}
