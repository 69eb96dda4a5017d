/*
 * Base list page shown inside ListAndChartActivity for one kind of measured data. Subclasses
 * provide the adapter and the row click listener. When the view is created, the fragment registers
 * a ListAndChartInterface listener with the activity. The activity's load events then drive the
 * progress, empty and list views and the adapter's footer state. Loading starts once, when the
 * view exists and the page has first become visible to the user, in whichever order those happen.
 * Screen updates go through refreshOnUiThread, which checks the activity's dataList.
 */
package jp.welvovan.karte.ui.fragment.category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager


import java.util.HashMap

import jp.welvovan.karte.devices.qrcode.QrInputDialogFragment
import jp.welvovan.karte.ui.activity.NetworkCheckActivity
import jp.welvovan.karte.ui.activity.category.ListAndChartActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.viewmodel.MeasuredDataViewModel

import databinding.FragmentMeasuredDataListBinding as FragmentMotionListBinding

abstract class MeasuredDataListFragment : Fragment() {
    /** ListのType */
    enum class ListType {
        BloodPressure, Motion, Weight
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Callbacks that use binding!! outside
     * that window would throw.
     */
    var binding: FragmentMotionListBinding? = null

    /** Listener registered with the activity for the current view; removed in onDestroyView. */
    private var listAndChartListener: ListAndChartActivity.ListAndChartInterface? = null

    /**
     * データ取得を開始済みかのフラグ
     * trueの場合、データ取得をすでに開始している。
     */
    var dataRequested = false

    /**
     * ユーザー表示になっているかのフラグ
     * trueの場合、ユーザーが利用している可能性がある
     */
    var userVisibleHintShown = false

    /** QR読み取り結果の値のキー */
    val qrValueKey = "fukuda_qr_value"

    /** QR読み取り結果のカテゴリのキー */
    val qrCategoryKey = "QR_CAT"

    /**
     * 各ListのAdapterを作成
     *
     * @return 作成したAdapter
     */
    abstract fun createAdapter(): MeasuredDataItemAdapter

    /**
     * レシーバーを返す。
     * @return レシーバー
     */
    abstract val clickListener: MeasuredDataItemAdapterClickListener?

    fun startLoading() {
        // Needs the host to be a ListAndChartActivity. Any other host fails the cast with
        // ClassCastException.
        val listAndChartActivity = getActivity() as ListAndChartActivity
        listAndChartActivity.viewModel.canShareList(listAndChartActivity)
        // The list refresh is posted to the RecyclerView's queue, so it runs after the current
        // layout pass instead of inside this call.
        binding!!.recyclerView.post { refreshOnUiThread(this) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        // Handles only request code 1001 with RESULT_OK. Any other result, or a null Intent, is
        // ignored.
        when (requestCode) {
            1001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val qRValue = data.getSerializableExtra(qrValueKey) as HashMap<String, String>
                    val qRCategory = data.getSerializableExtra(qrCategoryKey) as String
                    QrInputDialogFragment()
                    val qrInputDialog = QrInputDialogFragment()
                    val args = Bundle()
                    // Passes the scanned values on to the dialog under the same literal strings
                    // that qrValueKey and qrCategoryKey hold.
                    args.putSerializable("fukuda_qr_value", qRValue)
                    args.putSerializable("QR_CAT", qRCategory)
                    qrInputDialog.setArguments(args)
                    val transaction = getFragmentManager()?.beginTransaction()
                    transaction?.add(qrInputDialog, null)
                    // Allowing state loss lets the dialog be added even after the fragment's state
                    // has been saved.
                    transaction?.commitAllowingStateLoss()
                }
            }
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, 2131493122, container, false)
        return binding!!.root
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters this view's listener so the activity stops calling into a fragment whose
        // binding is about to become null.
        listAndChartListener?.let { (activity as? ListAndChartActivity)?.listAndChartListeners?.remove(it) }
        listAndChartListener = null
        binding = null
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.actionButton.setOnClickListener {
            (activity as ListAndChartActivity).binding.listAndChartViewpager.currentItem = ListAndChartActivity.SelectedPage.Chart.value
        }
        val layoutManager = LinearLayoutManager(getContext())
        binding!!.recyclerView.setLayoutManager(layoutManager)
        val itemDecoration = DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL)
        binding!!.recyclerView.addItemDecoration(itemDecoration)
        val adapter = createAdapter()
        // The retry listener is set before the adapter is attached, so footer holders created
        // later pick it up.
        adapter.itemClickListener = View.OnClickListener {
            (activity as ListAndChartActivity).viewModel.canLoadRecent(requireContext())
        }
        adapter.clickListener = this.clickListener
        binding!!.recyclerView.setAdapter(adapter)
        val listener = object :
            ListAndChartActivity.ListAndChartInterface {
            override fun onLoadStarted() {
                // Shows only the progress view while loading, hiding the empty view and the list.
                binding!!.progressView.setVisibility(View.VISIBLE)
                binding!!.emptyView.setVisibility(View.GONE)
                binding!!.recyclerView.setVisibility(View.GONE)
                binding!!.recyclerView.getAdapter()?.notifyDataSetChanged()
            }

            override fun onLoadCanceled() {
                refreshOnUiThread(this@MeasuredDataListFragment)
                binding!!.recyclerView?.getAdapter()?.notifyDataSetChanged()
            }

            override fun onLoadFailed() {
                val fragment = this@MeasuredDataListFragment
                val alertDialog = AlertDialogFragment()
                // Shows the error dialog only while the fragment is added, resumed and not being
                // removed. The list is refreshed either way.
                if (fragment.isAdded && fragment.isResumed && !fragment.isRemoving) {
                    val manager = fragment.getFragmentManager()
                    if (manager != null) {
                        alertDialog.title = fragment.getString(2131821836)
                        alertDialog.message = fragment.getString(2131820988)
                        alertDialog.show(manager, AlertDialogFragment::class.java.simpleName)
                    }
                }
                refreshOnUiThread(fragment)
                binding!!.recyclerView?.getAdapter()?.notifyDataSetChanged()
            }

            override fun onLoadFinished() {
                (activity as NetworkCheckActivity).confirmLogout(true)
                refreshOnUiThread(this@MeasuredDataListFragment)
                binding!!.recyclerView?.getAdapter()?.notifyDataSetChanged()
            }

            override fun onItemUpdated(position: Int, isFuture: Boolean) {
                refreshOnUiThread(this@MeasuredDataListFragment)
                binding!!.recyclerView.getAdapter()?.notifyDataSetChanged()
                // Scrolls so that the updated row sits at the top of the list.
                if (binding!!.recyclerView.getLayoutManager() is LinearLayoutManager) {
                    (binding!!.recyclerView.getLayoutManager() as LinearLayoutManager)
                        .scrollToPositionWithOffset(position, 0)
                }
            }

            override fun onProgress(progress: Int) {
                refreshOnUiThread(this@MeasuredDataListFragment)
                binding!!.recyclerView.getAdapter()?.notifyDataSetChanged()
                // The progress value is used as the adapter position to scroll to.
                if (binding!!.recyclerView.getLayoutManager() is LinearLayoutManager) {
                    (binding!!.recyclerView.getLayoutManager() as LinearLayoutManager)
                        .scrollToPositionWithOffset(progress, 0)
                }
            }

            override fun onRefreshed() {
                binding!!.recyclerView?.getAdapter()?.notifyDataSetChanged()
            }

            override fun onDataUpdated() {
                refreshOnUiThread(this@MeasuredDataListFragment)
                binding!!.recyclerView.getAdapter()?.notifyDataSetChanged()
            }

            override fun onLatestLoaded(latestState: MeasuredDataViewModel.LatestState) {
                // Maps the latest-load state onto the footer. Completed maps to NONE, so the
                // footer collapses without the shrink animation. Only the state is set here; the
                // footer changes on its next bind.
                val adapter = binding!!.recyclerView?.getAdapter() as MeasuredDataItemAdapter?
                when (latestState) {
                    MeasuredDataViewModel.LatestState.Completed -> {
                        adapter?.loadingState = MeasuredDataItemAdapter.LoadingState.NONE
                    }
                    MeasuredDataViewModel.LatestState.Failed -> {
                        adapter?.loadingState = MeasuredDataItemAdapter.LoadingState.FAILED
                    }
                    MeasuredDataViewModel.LatestState.Loading -> {
                        adapter?.loadingState = MeasuredDataItemAdapter.LoadingState.Loading
                    }
                    else -> {
                    }
                }
            }
        }
        listAndChartListener = listener
        (getActivity() as ListAndChartActivity).listAndChartListeners?.add(listener)
        // Starts loading if the page was already shown before the view existed. dataRequested is
        // never reset, so loading starts at most once per fragment instance.
        if (userVisibleHintShown && !dataRequested) {
            dataRequested = true
            startLoading()
        }
        binding!!.secondaryButton.setOnClickListener { (activity as ListAndChartActivity).binding.calendarButton.performClick() }
    }

    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reacts only to the first time the page becomes visible. Later visibility changes do
        // nothing.
        if (isVisibleToUser && !userVisibleHintShown) {
            userVisibleHintShown = true
            // Without a view, loading is left for onViewCreated, which checks the same flags.
            if (null != getView() && !dataRequested) {
                dataRequested = true
                startLoading()
            }
        }
    }

    companion object {
        /** UIスレッド上で一覧を更新する */
        @JvmStatic
        fun refreshOnUiThread(fr: MeasuredDataListFragment) {
            // Does nothing if the fragment has no activity. It returns inside the UI-thread block
            // if the view has been destroyed by then.
            fr.activity?.runOnUiThread {
                val binding = fr.binding ?: return@runOnUiThread
                // Empty versus non-empty is decided by the activity's dataList, not by the
                // adapter's items.
                val empty = (fr.activity as ListAndChartActivity).dataList.isEmpty()
                binding.progressView.visibility = View.GONE
                binding.emptyView.visibility = if (empty) View.VISIBLE else View.GONE
                binding.recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }
        }

        /** デフォルトリクエストコード */
        const val defaultRequestCode = 0
    }
}
