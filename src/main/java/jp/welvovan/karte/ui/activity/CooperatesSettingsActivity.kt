/*
 * Shows a list of cooperation agreements, lets the user open each agreement's text in a web view,
 * and lets them switch each agreement on or off through network calls. onCreate wires the toolbar,
 * the adapter and its listeners, and the view model listener, then starts the first
 * fetchAgreements. That request's callback drives the view model listener, which updates the
 * adapter's footer state and refreshes the list. The adapter holds the same ArrayList instance as
 * viewModel.agreements, so changes to that list only show up after notifyDataSetChanged. Results
 * from the agreement web view come back through onActivityResult and update the stored agreed flag
 * in DatabaseHelper.
 */
package jp.welvovan.karte.ui.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import util.ToastHelper
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.network.ApiClientFactory
import jp.welvovan.karte.presentation.ui.album_select.InflaterUtils
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.viewmodel.AgreementsCallback
import jp.welvovan.karte.viewmodel.CooperatesSettingsViewModel
import retrofit2.converter.gson.GsonConverterFactory
import databinding.ListItemCooperatesSettingsBinding as AgreementItemBinding
import databinding.ActivityCooperatesSettingsBinding as CooperatesSettingsBinding
import databinding.AdapterQrResultFooterBinding as FooterItemBinding
import jp.welvovan.karte.db.DatabaseHelper

class CooperatesSettingsActivity : NetworkCheckActivity() {

    companion object {

        /**
         * b is true when at least one agreement is loaded. runOnUiThread runs the runnable at once
         * on the main thread, or posts it there from any other thread, so listener callbacks can
         * call this from either.
         */
        fun updateEmptyState(activity: CooperatesSettingsActivity) {
            val b = activity.viewModel.agreements.size > 0
            val runnable = EmptyStateRunnable(b, activity)

            activity.runOnUiThread(runnable)
        }
    }

    lateinit var binding: CooperatesSettingsBinding
    /**
     * A new view model is built for each activity instance, so loaded agreements and latestState
     * do not survive a recreated activity.
     */
    val viewModel = CooperatesSettingsViewModel()
    /**
     * Together with shouldLoadOnCreate, this makes onCreate start the first fetch only once per
     * instance.
     */
    var hasLoaded = false
    val shouldLoadOnCreate = true

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_cooperates_settings)

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setTitle("")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.toolbar.setNavigationIcon(R.drawable.ic_back)

        val headerClickListener = ConnectClickListener(this, 1)

        binding.connectButton.setOnClickListener(headerClickListener)

        val lm = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = lm

        // The adapter's listeners are set below, before the adapter is attached. View holders copy
        // them when they are created, so a listener assigned later would not reach holders that
        // already exist.
        val adapter = MyAdapter(this, viewModel.agreements)
        // The footer's retry button uses this listener, so a retry goes through the same gates in
        // fetchAgreements as the first load.
        adapter.footerClickListener = View.OnClickListener {

            fetchAgreements()
        }


        //　チェックボックスとリスナーを紐付ける
        adapter.itemCheckedChangeListener = object :
            CooperatesSettingsItemAdapterCheckedChangeListener {

            // position is the holder's adapterPosition at the moment the switch changed. When
            // offline, the method shows a toast and returns before any request is made.
            override fun onItemCheckedChange(view: View?, position: Int, checked: Boolean) {

                if (!jp.welvovan.karte.utils.NetworkUtils.isNetworkConnect(applicationContext)) {
                    findRootView(this@CooperatesSettingsActivity)?.let { container ->

                        ToastHelper.show(container)
                    }

                    return
                }

                val item = viewModel.agreements[position]
                val agreementId = item.agreement.id

                // チェック ON
                if (checked) {

                    val databaseHelper = DatabaseHelper.getInstance(KarteApplication.getInstance())
                    // The stored flag is checked for the current user, not for agreementId. If it
                    // already says agreed, no request is sent and only the switch view is
                    // re-enabled.
                    if (databaseHelper.isAgreed(databaseHelper.userId)) {

                        view?.isEnabled = true

                    } else {

                        showLoading(false)

                        val (service, token) = HomeActivity.providerFor(agreementId)

                        // The request is sent only when providerFor returned both a service and a
                        // token. AgreeCallback gets the switch view so it can act on that row.
                        if (service != null && token != null) {

                            val call = service.agree(agreementId, token)

                            call.enqueue(AgreeCallback(this@CooperatesSettingsActivity, view))
                        }
                    }


                } else {

                    val databaseHelper = DatabaseHelper.getInstance(KarteApplication.getInstance())
                    // This mirrors the checked branch: if the stored flag already says not agreed,
                    // nothing is sent.
                    if (!databaseHelper.isAgreed(databaseHelper.userId)) {

                        view?.isEnabled = true

                    } else {

                        val (service, token) = HomeActivity.providerFor(agreementId)

                        if (service != null && token != null) {

                            showLoading(false)

                            val call = service.disagree(agreementId, token)

                            call.enqueue(DisagreeCallback(this@CooperatesSettingsActivity, view))
                        }
                    }
                }
            }
        }

        // 利用規約と URL を紐付け
        adapter.itemClickListener =
            object : CooperatesSettingsItemAdapterClickListener {
                // クリックイベント設定

                override fun onItemClick(position: Int) {

                    if (!jp.welvovan.karte.utils.NetworkUtils.isNetworkConnect(applicationContext)) {
                        findRootView(this@CooperatesSettingsActivity)?.let { container ->

                            ToastHelper.show(container)
                        }

                        return
                    }

                    // The agreement's subject is sent as the "Title" extra and its content as the
                    // "Url" extra. Request code 9010 is what onActivityResult matches to route the
                    // returned operation.
                    val item = viewModel.agreements[position]
                    val title = item.agreement.subject
                    val url = item.agreement.content

                    val intent = Intent(this@CooperatesSettingsActivity, AgreementWebViewActivity::class.java)
                    intent.putExtra("Title", title)
                    intent.putExtra("Url", url)

                    startActivityForResult(intent, 9010)
                }
            }

        binding.recyclerView.adapter = adapter

        viewModel.listener = object : CooperatesSettingsViewModel.CooperatesSettingsViewModelListener {

            override fun onLoaded() {

                // Only Failed and Completed change the footer. For Loading, fetchAgreements sets
                // the adapter state itself.
                when (viewModel.latestState) {

                    CooperatesSettingsViewModel.LatestState.Failed -> {

                        adapter.loadingState = MyAdapter.LoadingState.FAILED
                    }

                    CooperatesSettingsViewModel.LatestState.Completed -> {

                        adapter.loadingState = MyAdapter.LoadingState.NONE
                    }

                    else -> {}
                }
            }

            // onCompleted, onCanceled and onFailed all end the same way: they refresh the empty
            // state on the UI thread and rebind every row.
            override fun onCompleted() {
                updateEmptyState(this@CooperatesSettingsActivity)
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }

            override fun onCanceled() {
                updateEmptyState(this@CooperatesSettingsActivity)
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }

            override fun onFailed() {

                supportFragmentManager.run {

                    val fragment = AlertDialogFragment().apply {

                        title = this@CooperatesSettingsActivity.getString(R.string.alert)
                        message = this@CooperatesSettingsActivity.getString(R.string.cooperates_agreements_error_message)
                    }

                    fragment.show(this, AlertDialogFragment::class.java.simpleName)
                }
                updateEmptyState(this@CooperatesSettingsActivity)
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }
        }

        // The listener is abstract, so it is created as an empty anonymous subclass. It uses the
        // layout manager set above.
        binding.recyclerView.addOnScrollListener(object : EndlessScrollListener(binding.recyclerView.layoutManager as LinearLayoutManager) {})

        // The `and` here is Kotlin's non-short-circuit boolean operator. Both sides are plain
        // fields, so the result is the same as with &&.
        if (!hasLoaded and shouldLoadOnCreate) {
            hasLoaded = true
            fetchAgreements()
        }
    }

    override fun onDestroy() {

        super.onDestroy()
        // This cancels the in-flight agreements request that fetchAgreements stored on the view
        // model.
        viewModel.agreementsCall?.cancel()
    }

    /**
     * Nothing happens once latestState is Completed. With no token, the load fails right away, so
     * onLoaded puts the footer in FAILED and onFailed shows the error dialog. Otherwise a request
     * starts only while viewModel.shouldLoad is true. This method clears the flag, so repeated
     * scroll or retry calls do not start duplicate requests.
     */
    fun fetchAgreements() {

        var needReload = false

        if (viewModel.latestState != CooperatesSettingsViewModel.LatestState.Completed) {

            val databaseHelper = DatabaseHelper.getInstance(this)
            // Any DatabaseAccessTokenNullException becomes an empty token, which takes the failure
            // path below.
            val my_api_token = try {
                val checkSum = databaseHelper.getAccessToken(databaseHelper.userId)

                // "=" より後の部分をトークンとして使う
                if (checkSum.split("=").last().isNotEmpty()) {
                    // Example: "key=value" gives "value", and "key=" gives "", which counts as no
                    // token. A string with no "=" is returned whole.
                    checkSum.split("=").last()
                } else {
                   ""
                }
            }catch (e: DatabaseAccessTokenNullException) {
                ""
            }

            if (my_api_token.isEmpty()) {
                viewModel.latestState = CooperatesSettingsViewModel.LatestState.Failed
                viewModel.listener?.onLoaded()
                viewModel.listener?.onFailed()
            } else {
                if (viewModel.shouldLoad) {
                    viewModel.shouldLoad = false

                    // onLoaded is skipped if the state is already Loading, so the listener is not
                    // told twice.
                    if (viewModel.latestState != CooperatesSettingsViewModel.LatestState.Loading) {
                        viewModel.latestState = CooperatesSettingsViewModel.LatestState.Loading
                        viewModel.listener?.onLoaded()
                    }
                    val converter = GsonConverterFactory.create()
                    val retrofit = ApiClientFactory.createRetrofit(this, converter, ApiClientFactory.CallerTagInterceptor("Debug"))
                    val service = retrofit.create(CooperatesSettingsViewModel.CooperatesSettingsService::class.java)
                    // The call is kept on the view model so onDestroy can cancel it.
                    // AgreementsCallback gets the view model, not the activity.
                    viewModel.agreementsCall = service.fetchAgreements(my_api_token)
                    viewModel.agreementsCall?.enqueue(AgreementsCallback(viewModel))

                    needReload = true
                }
            }
        }

        // This runs only when a request was actually started. It switches the footer to its
        // progress view and rebinds all rows.
        if (needReload) {

            val adapter = binding.recyclerView.adapter as MyAdapter
            adapter.loadingState = MyAdapter.LoadingState.Loading
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only "Agree" and "Disagree" change the stored flag. A null or any other operation leaves it
     * as it is.
     */
    fun handleAgreementResult(operation: String?) {

        operation?.let { action ->
            val databaseHelper = DatabaseHelper.getInstance(this)
            if (action == "Agree") {
                // 同意を WebView で実行した場合、同意状態を更新
                databaseHelper.setAgreed(databaseHelper.userId, true)

            } else if (action == "Disagree") {
                // 同意解除を WebView で実行した場合、同意状態を更新
                databaseHelper.setAgreed(databaseHelper.userId, false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // If data is null, operation is null and handleAgreementResult does nothing.
        if (requestCode == 9010) {
            // AgreementWebViewActivity から戻ってきた場合
            var operation = data?.getStringExtra("Operation")
            handleAgreementResult(operation)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button.
        if (id == android.R.id.home) {

            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Rows are the agreements followed by one footer row that shows loading progress or a retry
     * button.
     */
    class MyAdapter(context: Context, val agreements: ArrayList<CooperatesSettingsViewModel.Agreement>) : RecyclerView.Adapter<MyAdapter.AgreementViewHolder>() {

        enum class LoadingState {
            Loading,
            Completed,
            NONE,
            FAILED
        }

        var footerClickListener: View.OnClickListener? = null
        val footerViewType = 1
        /**
         * The default is Loading, so the footer shows progress until a state is assigned.
         */
        var loadingState: LoadingState = LoadingState.Loading
        var itemClickListener: CooperatesSettingsItemAdapterClickListener? = null
        var itemCheckedChangeListener: CooperatesSettingsItemAdapterCheckedChangeListener? = null

        /**
         * An empty list shows no rows at all, not even the footer. Example: 3 agreements give 4
         * rows.
         */
        override fun getItemCount(): Int {
            if (agreements.size == 0) {
                return 0
            }
            return agreements.size + 1
        }

        override fun getItemId(position: Int): Long {
            // The footer is always the last position. When there are agreements, the last position
            // is at least 1, so the position != 0 test holds for it. The footer gets id -1.
            if ((position != 0) && (position == (itemCount - 1))) {
                return -1
            }
            return super.getItemId(position)
        }

        override fun getItemViewType(position: Int): Int {
            if ((position != 0) && (position == (itemCount - 1))) {
                return footerViewType
            }
            return super.getItemViewType(position)
        }

        override fun onBindViewHolder(holder: AgreementViewHolder, position: Int) {

            if ((position != 0) && (position == (itemCount - 1))) {

                val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams

                // Only the footer row reads loadingState. Each state sets its size, visibility and
                // which child view is shown.
                when (loadingState) {

                    LoadingState.Loading -> {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        holder.itemView.visibility = View.VISIBLE
                        holder.footerBinding?.progressView?.visibility = View.VISIBLE
                        holder.footerBinding?.retryButton?.visibility = View.GONE
                        holder.itemView.layoutParams = layoutParams
                    }

                    LoadingState.Completed -> {

                        // The footer's height is animated from its measured height down to 0 over
                        // 500 ms. The state then becomes NONE, so the next bind collapses the
                        // footer at once without animating again.
                        val animator = ValueAnimator.ofInt(holder.itemView.measuredHeight, 0)

                        animator.addUpdateListener(HeightAnimatorUpdateListener(layoutParams, holder))

                        animator.duration = 500 // animation duration in milliseconds
                        animator.start()

                        loadingState = LoadingState.NONE
                    }

                    LoadingState.NONE -> {
                        // Width and height are set to 0 and the view is GONE, so the footer takes
                        // no space in the list.
                        layoutParams.width = 0
                        layoutParams.height = 0
                        holder.itemView.visibility = View.GONE
                        holder.itemView.layoutParams = layoutParams
                    }

                    LoadingState.FAILED -> {
                        // FAILED changes only the child visibilities. Size and layout params stay
                        // as the last bind left them.
                        holder.footerBinding?.progressView?.visibility = View.GONE
                        holder.footerBinding?.retryButton?.visibility = View.VISIBLE
                    }
                }
            } else {
                val agreement = agreements[position]
                holder.itemBinding?.subjectText?.text = agreement.agreement.subject
                // The listener is removed before setting isChecked, so restoring a recycled row's
                // state does not fire onItemCheckedChange and send an agree or disagree request.
                // It is then set back to the holder, which forwards the change the same way as the
                // listener installed in onCreateViewHolder.
                holder.itemBinding?.agreementSwitch?.setOnCheckedChangeListener(null)
                holder.itemBinding?.agreementSwitch?.isChecked = agreement.agreedFlag
                holder.itemBinding?.agreementSwitch?.setOnCheckedChangeListener(holder)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgreementViewHolder {

            // Footer holders get their retry listener, and item holders get the item listeners,
            // only when they are created.
            val inflater = InflaterUtils.inflaterFor(parent, "parent")

            if (viewType == footerViewType) {

                val binding = FooterItemBinding.inflate(inflater, parent, false)
                val holder = AgreementViewHolder(
                    footerBinding = binding,
                    itemView = binding.root)
                binding.retryButton.setOnClickListener(footerClickListener)
                return holder

            } else {

                val binding = AgreementItemBinding.inflate(inflater, parent, false)
                val holder = AgreementViewHolder(itemBinding = binding, itemView = binding.root)
                holder.itemClickListener = itemClickListener
                holder.itemCheckedChangeListener = itemCheckedChangeListener

                // The detail button forwards to the holder's onClick, which reports the click to
                // itemClickListener together with the row position.
                binding.detailButton.setOnClickListener { holder.onClick(holder.itemView) }
                binding.agreementSwitch.setOnCheckedChangeListener { buttonView, isChecked ->

                    holder.onCheckedChanged(buttonView, isChecked)
                }

                return holder
            }
        }

        /**
         * One holder class serves both row types. onCreateViewHolder fills exactly one of
         * footerBinding or itemBinding, and the other stays null.
         */
        class AgreementViewHolder(val footerBinding: FooterItemBinding? = null, val itemBinding: AgreementItemBinding? = null, itemView: View) :
            RecyclerView.ViewHolder(itemView),
            View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {

            var itemClickListener: CooperatesSettingsItemAdapterClickListener? = null
            var itemCheckedChangeListener: CooperatesSettingsItemAdapterCheckedChangeListener? = null

            override fun onClick(v: View?) {

                itemClickListener?.onItemClick(adapterPosition)
            }

            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                itemCheckedChangeListener?.onItemCheckedChange(buttonView, adapterPosition, isChecked)
            }
        }
    }

    /**
     * As an inner class it can read the activity's viewModel and call fetchAgreements. Scrolling
     * does nothing after a failure; from there, only the footer's retry button triggers a load.
     */
    abstract inner class EndlessScrollListener(val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            super.onScrolled(recyclerView, dx, dy)

            if (viewModel.latestState == CooperatesSettingsViewModel.LatestState.Failed) {

                return
            }

            // Only downward scrolling (dy > 0) is considered.
            if (dy <= 0) return

            val visibleItemCount = recyclerView.childCount
            val totalItemCount = layoutManager.itemCount
            val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

            if (totalItemCount > 0) {
                // The last row is visible when the first visible position plus the number of child
                // views equals the total. Example: 11 rows, first visible 6, and 5 children gives
                // 11, so a fetch is started. fetchAgreements itself decides whether a request
                // really goes out.
                if (totalItemCount == (pastVisibleItems + visibleItemCount)) {

                    fetchAgreements()
                }
            }
        }
    }

    /**
     * The click listener gets the adapter position of the row whose detail button was pressed.
     */
    interface CooperatesSettingsItemAdapterClickListener {

        fun onItemClick(position: Int)
    }

    /**
     * view is the switch that changed and checked is its new state. The activity enables this view
     * again when no request is needed.
     */
    interface CooperatesSettingsItemAdapterCheckedChangeListener {

        fun onItemCheckedChange(view: View?, position: Int, checked: Boolean)
    }
}
