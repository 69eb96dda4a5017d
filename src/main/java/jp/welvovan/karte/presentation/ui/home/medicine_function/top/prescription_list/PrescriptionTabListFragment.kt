/*
 * Shows the prescription list in a RecyclerView whose adapter reads its rows from the view model.
 * The list reloads from the first page on pull-to-refresh or a new-registration bus event, and
 * loads older pages when the scroll listener reports the end of the list. Bus events for finished
 * medicines or prescriptions patch the current list and post it back. The view model's LiveData
 * streams drive loading, logout, errors, scrolling, the detail screen and the register dialogs
 * through the hosting MedicineTopActivity. Both load paths check and set the view model's
 * isRequesting flag before calling getRangeAllPrescriptionAsync, so a second request is not
 * started while that flag is true.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.extensions.rootView
import jp.welvovan.karte.models.eventbus.MedicineFinishEvent
import jp.welvovan.karte.models.eventbus.MedicineRegisterCompleteEvent
import jp.welvovan.karte.models.medicine.LoadMedicineType
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.models.medicine.PrescriptionTabScreenModel
import jp.welvovan.karte.presentation.ui.base.BaseFragment2
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.MedicineTopActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.dialog.MedicineRegisterConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list.dialog.PrescriptionRegisterBottomSheetDialog
import jp.welvovan.karte.utils.Bus
import javax.inject.Inject
import util.Logger
import jp.welvovan.karte.utils.addTo
import di.AppComponentProvider
import jp.welvovan.karte.ui.fragment.EndlessScrollListener
import databinding.FragmentPrescriptionTabListBinding

/**
 * 処方箋処理画面の一覧処方箋のフラグメント.
 */
class PrescriptionTabListFragment : BaseFragment2(),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned by hand in onAttach from the app component; it must be set before viewModel is
     * first read, because the lazy delegate below uses it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /** 処方箋一覧ViewModel. */
    val viewModel: PrescriptionTabListViewModel by lazy {
        // Built on first access and scoped to this fragment, so later reads return the same
        // instance.
        ViewModelProvider(this, viewModelFactory).get(PrescriptionTabListViewModel::class.java)
    }

    /** データバインディング. */
    lateinit var binding: FragmentPrescriptionTabListBinding

    /** リストのアダプタ. */
    var adapter: PrescriptionTabListAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModelFactory = AppComponentProvider.get(requireActivity()).appComponent.viewModelFactoryProvider.get()
        // Reading viewModel here triggers its lazy creation, so this line must stay after the
        // factory assignment; the view model then receives this fragment's lifecycle callbacks as
        // an observer.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPrescriptionTabListBinding.inflate(inflater, container, false).apply {
            // Setting the lifecycle owner lets LiveData used in the layout's bindings update the
            // views automatically.
            lifecycleOwner = this@PrescriptionTabListFragment
        }
        binding.viewModel = viewModel
        // Pulling down calls onRefresh on this fragment.
        binding.swipeRefresh.setOnRefreshListener(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 処方データ登録完了をバスで受けとる
        Bus.subject.ofType(MedicineRegisterCompleteEvent::class.java)
            .subscribe { event ->
                if (event.isNewRegister) {
                    /** 新規登録時は１ページ目からロードし直し. */
                    loadPrescriptions(isSilent = true)
                } else {
                    /** お薬のみ、処方のみの登録完了時は（処方一覧に対し）リスト要素を更新. */
                    viewModel.updateMedicine(event)
                }
            }.addTo(this)

        // お薬または処方を終了させた
        Bus.subject.ofType(MedicineFinishEvent::class.java)
            .subscribe { event ->
                val list = ArrayList<PrescriptionTabScreenModel>()
                // The fragment copies the current list so that a new list instance is posted, but
                // the row models inside are shared with the old list and are changed in place.
                val liveData = viewModel.prescriptionsLiveData
                liveData.value?.let { list.addAll(it) }

                // 終了した処方・お薬を一覧内で探して差し替える
                val index = list.indexOfFirst { it.medicine.id == event.dispensingId }
                // A non-null medicine means that a single medicine ended: the row is found by
                // dispensingId, then the medicine by medicineId, and that slot is replaced in a
                // fresh medicines list. For example, with medicineId 7 in a row holding ids [5,
                // 7], index 1 is replaced. Otherwise a non-null allMedicine replaces the whole
                // prescription. If an id is not found (-1), nothing changes, but the list is still
                // posted.
                if (event.medicine != null) {
                    if (index != -1) {
                        val medicineIndex =
                            list[index].medicine.medicines.indexOfFirst { it.id == event.medicineId }
                        if (medicineIndex != -1) {
                            Logger.debug("### おくすり１つを終了した ###")
                            val medicines = ArrayList<PrescriptionMedicineModel>()
                            medicines.addAll(list[index].medicine.medicines)
                            medicines[medicineIndex] = event.medicine
                            list[index].medicine.medicines = medicines
                        }
                    }
                } else if (event.allMedicine != null && index != -1) {
                    Logger.debug("### 処方自体を終了した ###")
                    list[index].medicine = event.allMedicine
                }
                // Posting triggers the prescriptionsLiveData observer below, which redraws the
                // adapter.
                liveData.postValue(list)
            }.addTo(this)

        // 一覧のリストの設定.
        setupRecyclerView()

        // LiveDataの購読
        with(viewModel) {
            loadingEvent.observe(this@PrescriptionTabListFragment) {
                if (it) {
                    (activity as? MedicineTopActivity)?.showLoading(true)
                } else {
                    (activity as? MedicineTopActivity)?.hideLoading()
                }
            }
            // Any emission, whatever its value, sends the user to the login screen.
            duplicateEvent.observe(this@PrescriptionTabListFragment) {
                Logger.error("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                (activity as? MedicineTopActivity)?.moveToLogin()
            }
            errorMessage.observe(this@PrescriptionTabListFragment) {
                (activity as? MedicineTopActivity)?.showErrorMessage(it)
            }
            // A true value rebuilds the adapter and attaches a new scroll listener.
            isRecyclerViewClearLiveData.observe(this@PrescriptionTabListFragment) {
                if (it) {
                    setupRecyclerView()
                }
            }
            // The adapter reads its items from the view model, so only a redraw is needed here.
            prescriptionsLiveData.observe(this@PrescriptionTabListFragment) {
                adapter?.notifyDataSetChanged()
            }
            isEmptyLiveData.observe(this@PrescriptionTabListFragment) {
                if (it) {
                    (activity as? MedicineTopActivity)?.hideLoading()
                    // 登録確認ダイアログが未表示なら表示する
                    (activity as? MedicineTopActivity)?.let { topActivity ->
                        val manager = topActivity.supportFragmentManager
                        val dialog = MedicineRegisterConfirmDialog()
                        dialog.arguments = Bundle()
                        // The tag check keeps a second confirmation dialog from being stacked
                        // while one is already showing; the new instance is simply dropped in that
                        // case.
                        if (manager.findFragmentByTag("MedicineRegisterConfirmDialog") == null) {
                            dialog.show(manager, "MedicineRegisterConfirmDialog")
                        }
                    }
                }
            }
            errorMessageIdLiveData.observe(this@PrescriptionTabListFragment) {
                // The emitted value is used as an adapter position, which is scrolled to the top
                // of the list with offset 0.
                val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(it, 0)
            }
            totalCountLiveData.observe(this@PrescriptionTabListFragment) {
                // A non-negative value is used as a list position, so 0 opens the detail for the
                // first prescription. Any negative value, such as -1, opens the prescription
                // registration bottom sheet instead.
                if (it >= 0) {
                    (activity as? MedicineTopActivity)?.showPrescriptionDetail(
                        viewModel.getPrescriptionAt(it)
                    )
                } else {
                    PrescriptionRegisterBottomSheetDialog.Launcher.show(
                        requireActivity().supportFragmentManager
                    )
                }
            }
            errorResId.observe(this@PrescriptionTabListFragment) {
                val rootView = rootView()
                // The Snackbar is skipped when no root view is available.
                if (rootView != null) {
                    val context = requireContext()
                    // サーバーエラーのメッセージ
                    val message = context.getString(2131820896)
                    Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // This releases the bus subscriptions that were registered with addTo(this) in
        // onViewCreated.
        Bus.unBindAll(this)
    }

    override fun onRefresh() {

        // 引っ張って更新のくるくるを非表示へ.
        binding.swipeRefresh.isRefreshing = false

        // isSilent defaults to false here, so the reload is requested with isLoading = true.
        loadPrescriptions()
    }

    /**
     * リストのアダプタを設定する.
     */
    fun setupRecyclerView() {

        // リストにアダプタを追加.
        adapter = PrescriptionTabListAdapter(viewModel)
        // The new adapter replaces the previous one, and the list is drawn from the view model's
        // current data.
        binding.recyclerView.adapter = adapter

        // リストのスクロール監視.
        binding.recyclerView.addOnScrollListener(
            LoadMoreScrollListener(binding.recyclerView.layoutManager as LinearLayoutManager)
        )
    }

    /**
     * リストのロード位置チェック用のクラス.
     */
    inner class LoadMoreScrollListener(
        layoutManager: LinearLayoutManager
    ) : EndlessScrollListener(layoutManager) {

        override fun onScrollStateChanged(newState: Int) {
        }

        override fun onLoadMore(visibleItem: Boolean) {

            // リクエスト中でなければ過去分を読み込む.
            if (!viewModel.isRequesting && visibleItem) {
                val model = viewModel
                if (!model.isRequesting) {
                    // The flag is set before the async call, so scroll callbacks that arrive while
                    // the request is pending skip loading.
                    model.isRequesting = true
                    model.getRangeAllPrescriptionAsync(
                        isFirstCheck = false,
                        isRecyclerViewClear = false,
                        loadType = LoadMedicineType.OLDER,
                        isLoading = true
                    )
                }
            }
        }
    }

    /**
     * お薬、処方を１ページ目から取得する.
     */
    private fun loadPrescriptions(
        isSetUp: Boolean = false,
        isSilent: Boolean = false
    ) {
        val model = viewModel
        if (!model.isRequesting) {
            model.isRequesting = true
            // Resets the paging window to items 1 through 30 before the INIT load; isSilent =
            // true, used by the new-registration event, passes isLoading = false.
            model.startIndex = 1
            model.endIndex = 30
            model.getRangeAllPrescriptionAsync(
                isFirstCheck = isSetUp,
                isRecyclerViewClear = true,
                loadType = LoadMedicineType.INIT,
                isLoading = !isSilent
            )
        }
    }
}
