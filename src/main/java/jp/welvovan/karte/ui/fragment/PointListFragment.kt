/*
 * Shows a paged list of point-history entries, acquired or lost according to the "designator"
 * argument, in a RecyclerView whose extra last row is a footer holding a progress bar or a retry
 * button. The first load starts only once the view exists and the fragment has been marked visible
 * to the user, whichever of the two comes second. loadPoints reads the stored access token and
 * enqueues a request with a PointRefCallback built on the shared PointRefViewModel. The view
 * model's listener, set in onActivityCreated, turns results into footer states and list refreshes.
 * The scroll listener calls loadPoints again when the last row comes into view, and latestState
 * and canRequest on the view model decide whether that call does anything.
 */
package jp.welvovan.karte.ui.fragment

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.ActivityUpdateRunnable
import callbacks.HeightAnimationListener
import callbacks.RetryClickListener
import callbacks.ScrollToTopRunnable
import jp.welvovan.karte.db.DatabaseHelper
import databinding.AdapterQrResultFooterBinding as FooterItemBinding
import databinding.ListItemPointsBinding as PointItemBinding
import databinding.FragmentPointListBinding as PointListBinding
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.network.ApiClientFactory
import jp.welvovan.karte.presentation.ui.album_select.InflaterUtils
import jp.welvovan.karte.presentation.ui.home.PointItemClickListener
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.viewmodel.PointRefCallback
import jp.welvovan.karte.viewmodel.PointRefViewModel
import retrofit2.converter.gson.GsonConverterFactory

class PointListFragment : Fragment() {
    /**
     * The adapter is given this view model's points list itself, so entries added to it show up
     * after a notifyDataSetChanged.
     */
    private val viewModel = PointRefViewModel()
    internal var binding: PointListBinding? = null
    /**
     * Stays Acquired when the fragment has no arguments.
     */
    private var historyType = PointRefViewModel.PointHistoryType.Acquired
    /**
     * Set by the first visible hint, and used so the load can start from whichever of the hint or
     * onActivityCreated comes last.
     */
    private var visibleHintSeen = false
    /**
     * Guards the first load so it runs once, even though both onActivityCreated and
     * setUserVisibleHint can trigger it.
     */
    private var loadRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            historyType = it.getSerializable("designator") as PointRefViewModel.PointHistoryType
        }

        // Copied into the view model because loadPoints picks "add" or "expend" from
        // viewModel.historyType, not from this field.
        viewModel.historyType = historyType
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PointListBinding.inflate(inflater, container, false)
        // binding stays non-null from here until onDestroyView, which is the window in which the
        // !! accesses below are valid.
        return binding!!.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding!!.retryButton.setOnClickListener(RetryClickListener(this))

        val layoutManager = LinearLayoutManager(context)
        binding!!.recyclerViewForPoints.layoutManager = layoutManager
        val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        binding!!.recyclerViewForPoints.addItemDecoration(decoration)
        val adapter = MyAdapter(requireActivity(), viewModel.points, historyType).apply {
            itemClickListener = PointItemClickListener(this@PointListFragment, 1)
        }
        binding!!.recyclerViewForPoints.adapter = adapter

        // Every outcome refreshes the empty/non-empty state and rebinds the list; the ?. calls
        // skip the rebind once onDestroyView has cleared binding.
        viewModel.listener =
            object : PointRefViewModel.PointRefViewModelListener {
                override fun onFailed() {
                    // The error dialog is only shown while resumed, but the list state is still
                    // refreshed when it is not.
                    if (isResumed) {
                        fragmentManager?.let { fm ->
                            AlertDialogFragment().apply {
                                title = this@PointListFragment.getString(R.string.dialog_error_title_500)
                                message = this@PointListFragment.getString(R.string.error_alert_content_point_access)
                            }.show(fm, AlertDialogFragment::class.java.simpleName)
                        }
                    }

                    refreshListState(this@PointListFragment)
                    binding?.recyclerViewForPoints?.adapter?.notifyDataSetChanged()
                }

                override fun onCanceled() {
                    refreshListState(this@PointListFragment)
                    binding?.recyclerViewForPoints?.adapter?.notifyDataSetChanged()
                }

                override fun onLoaded() {
                    refreshListState(this@PointListFragment)
                    binding?.recyclerViewForPoints?.adapter?.notifyDataSetChanged()
                }

                // Only maps latestState to the footer state and does not rebind. loadPoints calls
                // it before onFailed, so the FAILED footer is drawn by onFailed's
                // notifyDataSetChanged. States other than Failed or Completed leave the footer
                // unchanged.
                override fun onCompleted() {
                    when {
                        viewModel.latestState === PointRefViewModel.LatestState.Failed -> {
                            adapter.loadingState = MyAdapter.LoadingState.FAILED
                        }
                        viewModel.latestState === PointRefViewModel.LatestState.Completed ->
                            adapter.loadingState = MyAdapter.LoadingState.NONE
                        else -> return
                    }
                }
            }

        // The cast inside PointListScrollListener holds because a LinearLayoutManager was set on
        // this RecyclerView above.
        binding!!.recyclerViewForPoints.addOnScrollListener(
            PointListScrollListener(binding!!.recyclerViewForPoints.layoutManager)
        )

        // Covers the case where the visible hint arrived before the view existed, so
        // setUserVisibleHint could not load then.
        if (visibleHintSeen and !loadRequested) {
            loadRequested = true
            loadPoints()
        }
    }

    /**
     * Reports whether any point is loaded, and runs the resulting update on the UI thread because
     * the listener may be called from elsewhere.
     */
    private fun refreshListState(fragment: PointListFragment) {
        val isPointNotEmpty = fragment.viewModel.points.size > 0
        fragment.activity?.runOnUiThread(ActivityUpdateRunnable(isPointNotEmpty, fragment))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that late listener callbacks find no view to touch.
        binding = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Only the first visible hint counts; when the view is not created yet, onActivityCreated
        // starts the load instead.
        if (isVisibleToUser && !visibleHintSeen) {
            visibleHintSeen = true
            if ((view != null) and !loadRequested) {
                loadRequested = true
                loadPoints()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the request stored by loadPoints, if one is still pending.
        viewModel.pendingCall?.cancel()
    }

    /**
     * Does nothing once latestState is Completed, or while canRequest is false. With no usable
     * token it reports Failed through the listener and stops. Otherwise it sends one request from
     * viewModel.offset and then puts the list UI into its loading state.
     */
    internal fun loadPoints() {
        val context = requireContext()
        val canLoad: Boolean
        if (viewModel.latestState !== PointRefViewModel.LatestState.Completed) {
            val databaseHelper = DatabaseHelper.getInstance(context)
            val userId = databaseHelper.getUserId()
            var accessToken = ""
            try {
                val storedToken = databaseHelper.getAccessToken(userId)
                // Keeps only the text after the last "=", so a stored "x=abc" gives "abc", "a=b=c"
                // gives "c", and a value with no "=" is used whole. A missing token leaves it
                // empty.
                accessToken = storedToken.split("=").last()
            } catch (e: DatabaseAccessTokenNullException) {
            }

            // onCompleted runs before onFailed so the footer is already FAILED when onFailed
            // rebinds the list.
            if (accessToken.isEmpty()) {
                viewModel.latestState = PointRefViewModel.LatestState.Failed
                viewModel.listener?.onCompleted()
                viewModel.listener?.onFailed()
                canLoad = false
            } else if (viewModel.canRequest) {
                // Cleared before sending, so further scroll-triggered calls fall through to the
                // do-nothing branch instead of starting duplicate requests.
                viewModel.canRequest = false
                // The Loading state and its listener call happen only on the change into Loading,
                // not on every page.
                if (viewModel.latestState !== PointRefViewModel.LatestState.Loading) {
                    viewModel.latestState = PointRefViewModel.LatestState.Loading
                    viewModel.listener?.onCompleted()
                }
                val service = ApiClientFactory.createRetrofit(
                    context,
                    GsonConverterFactory.create(),
                    ApiClientFactory.createClient(context)
                ).create(PointRefViewModel.PointRefService::class.java)
                val pointType =
                    if (viewModel.historyType == PointRefViewModel.PointHistoryType.Acquired) "add" else "expend"
                val call = service.fetchDetail(
                    PointRefViewModel.RefRequest(
                        "MYKRT",
                        "2017-01-01",
                        "",
                        pointType,
                        viewModel.offset,
                        50,
                        accessToken
                    )
                )
                // Kept so onDestroy can cancel it.
                viewModel.pendingCall = call
                call?.enqueue(PointRefCallback(viewModel))
                canLoad = true
            } else {
                canLoad = false
            }
        } else {
            canLoad = false
        }
        // The UI below is only switched to loading when a request was actually enqueued.
        if (!canLoad) return

        binding!!.let {
            // A visible error view means the last attempt failed; it is swapped for the progress
            // bar, and the list is hidden and scrolled back to the top.
            if (it.viewForPointRefError.visibility == View.VISIBLE) {
                it.viewForPointRefError.setVisible(false)
                it.progressBarForPoint.setVisible(true)
                it.viewForNoPointData.setVisible(false)
                it.recyclerViewForPoints.setVisible(false)
                it.recyclerViewForPoints.post(ScrollToTopRunnable(it.recyclerViewForPoints))
            }

            val adapter = it.recyclerViewForPoints.adapter as MyAdapter
            // Makes the footer row show its spinner on the next bind.
            adapter.loadingState = MyAdapter.LoadingState.Loading
            adapter.notifyDataSetChanged()
        }
    }

    /** Asks for more data once the list is scrolled down to its last item. */
    abstract inner class EndlessScrollListener(val mLinearLayoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
        /**
         * Ignores upward or horizontal-only scrolls and any scroll after a failure. With 20 rows
         * (footer included), the first visible at 14 and 6 children attached, 14 + 6 = 20 and
         * onAppend fires.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (viewModel.latestState == PointRefViewModel.LatestState.Failed) {
                return
            }
            if (dy <= 0) {
                return
            }
            val visibleItemCount = recyclerView.childCount
            val totalItemCount = mLinearLayoutManager.itemCount
            val firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()
            // totalItemCount > 0 keeps an empty list from asking for more.
            if (totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                onAppend()
            }
        }

        abstract fun onAppend()
    }

    inner class PointListScrollListener(manager: RecyclerView.LayoutManager?) :
        EndlessScrollListener(manager as LinearLayoutManager) {
        /**
         * Relies on loadPoints' own checks to drop calls while a request is pending or the history
         * is complete.
         */
        override fun onAppend() = loadPoints()
    }

    class MyAdapter(
        context: FragmentActivity,
        list: ArrayList<PointRefViewModel.PointRef>,
        type: PointRefViewModel.PointHistoryType
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var itemClickListener: View.OnClickListener? = null
        /**
         * The footer uses this type, and all other rows keep the base adapter's default type.
         */
        private val footerViewType = 1

        /**
         * Starts as Loading so the footer shows a spinner on its first bind.
         */
        var loadingState: LoadingState =
            LoadingState.Loading

        val context: Context = context
        val pref = list
        private val historyType = type

        /**
         * The footer row is added only when there is data: 3 points give 4 rows with the footer at
         * position 3, and no points give 0 rows and no footer.
         */
        override fun getItemCount(): Int = if (pref.size == 0) 0 else pref.size + 1

        override fun getItemId(position: Int): Long {
            return when (position) {
                0 -> super.getItemId(position)
                itemCount - 1 -> -1L
                else -> super.getItemId(position)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                // Position 0 is matched first, so it never gets the footer type, which is possible
                // because itemCount is either 0 or at least 2.
                0 -> super.getItemViewType(position)
                itemCount - 1 -> footerViewType
                else -> super.getItemViewType(position)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val h = holder as PointViewHolder

            // Same footer test as getItemViewType, so the cast to the footer's layout params
            // matches the view created for that type.
            if (position != 0 && position == itemCount - 1) {
                val params = h.itemView.layoutParams as RecyclerView.LayoutParams

                // Loading restores full width and wrapped height, FAILED swaps the spinner for the
                // retry button, Completed shrinks the row, and NONE keeps it at zero size and
                // hidden.
                when (loadingState) {
                    LoadingState.Loading -> {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT
                        h.itemView.setVisible(true)
                        h.footerBinding?.progressBar?.setVisible(true)
                        h.footerBinding?.retryButton?.setVisible(false)
                        h.itemView.layoutParams = params
                    }

                    LoadingState.FAILED -> {
                        h.footerBinding?.progressBar?.setVisible(false)
                        h.footerBinding?.retryButton?.setVisible(true)
                    }

                    LoadingState.Completed -> {
                        // Animates the footer from its measured height down to 0 over 500 ms
                        // through HeightAnimationListener.
                        val valueAnimator = ValueAnimator.ofInt(h.itemView.measuredHeight, 0)
                        valueAnimator.addUpdateListener(HeightAnimationListener(params, h))
                        valueAnimator.duration = 500L
                        valueAnimator.start()

                        // Switched to NONE so the next bind collapses the footer at once instead
                        // of starting the animation again.
                        loadingState = LoadingState.NONE
                    }

                    else -> {
                        params.height = 0
                        params.width = 0
                        h.itemView.setVisible(false)
                        h.itemView.layoutParams = params
                    }
                }
            } else {
                // Every position here is below pref.size, because only the last row is the footer.
                val item = pref[position]
                h.itemBinding?.description?.text = item.description
                // Acquired and Lost each choose their own string resource for the same point
                // value.
                h.itemBinding?.point?.text = when (historyType) {
                    PointRefViewModel.PointHistoryType.Acquired -> {
                        context.resources.getString(R.string.home_point_title_acquired, item.point)
                    }
                    PointRefViewModel.PointHistoryType.Lost -> {
                        context.resources.getString(R.string.home_point_title_expended, item.point)
                    }
                }
                // The item date is read as a UTC timestamp in the pattern below and shown as
                // "yyyy/MM/dd HH:mm" in the device's default time zone. A value that fails to
                // parse shows as empty text.
                h.itemBinding?.date?.text = item.date.let {
                    var date: Date?
                    try {
                        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                        format.timeZone = calendar.timeZone
                        date = format.parse(it)
                    } catch (e: ParseException) {
                        date = null
                    }

                    date?.let { d -> SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(d) }
                } ?: ""
                h.itemBinding?.service?.text = item.service
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = InflaterUtils.inflaterFor(parent, "parent")

            return if (viewType == footerViewType) {
                val bind = FooterItemBinding.inflate(inflater, parent, false)
                PointViewHolder(footerBinding = bind, itemView = bind.root).apply {
                    // itemClickListener is read when the holder is created, so it must be set
                    // before the footer is first created, as the fragment does before attaching
                    // the adapter.
                    footerBinding?.retryButton?.setOnClickListener(itemClickListener)
                }
            } else {
                val bind = PointItemBinding.inflate(inflater, parent, false)
                PointViewHolder(
                    itemBinding = bind,
                    itemView = bind.root
                )
            }
        }

        /**
         * A holder carries the binding for its type only: footer holders have footerBinding, and
         * point rows have itemBinding.
         */
        class PointViewHolder(
            val footerBinding: FooterItemBinding? = null,
            val itemBinding: PointItemBinding? = null,
            itemView: View
        ) : RecyclerView.ViewHolder(itemView)

        enum class LoadingState {
            Loading, Completed, NONE, FAILED
        }
    }

    companion object {
        const val REQUEST_DIALOG_CODE = 0
    }
}
