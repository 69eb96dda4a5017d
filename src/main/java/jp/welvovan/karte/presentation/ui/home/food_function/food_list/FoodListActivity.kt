/*
 * Shows food records in a three-column grid backed by FoodListViewModel, whose load methods are
 * driven by swipe refresh, the month picker, the retry dialog and an endless scroll listener. The
 * view model reports back through LiveData events that this activity turns into a loading
 * indicator, dialogs, navigation, scrolling and full list redraws. The view model's loadType
 * decides which load a "try again" answer repeats. A camera intent from the view model returns
 * through onActivityResult, where earned rewards become point snackbars queued on
 * PointNotifyUtils. In onCreate, viewModelFactory has to be assigned before anything reads
 * viewModel.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_list

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.db.DatabaseHelper
import databinding.ActivityFoodListBinding as FoodListBinding
import di.AppComponentProvider
import java.util.Calendar
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.eventbus.NowFoodsEvent
import jp.welvovan.karte.models.food.LoadFoodType
import jp.welvovan.karte.models.point.PointAddModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.ui.activity.PointHistoryActivity
import jp.welvovan.karte.ui.fragment.dialog.MonthPickerDialogFragment
import jp.welvovan.karte.utils.Bus
import jp.welvovan.karte.utils.PointNotifyUtils
import org.threeten.bp.LocalDate
import snackbar.PointSnackBar
import util.CancelClickListener
import util.DialogPositiveListener
import util.Logger
import util.autoDispose

class FoodListActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, AuthErrorDialog.OnAuthErrorListener, CmnErrorDialog.OnCmnErrorListener {

    /**
     * Assigned by hand from AppComponentProvider in onCreate; the lazy viewModel below reads it on
     * first access.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: FoodListBinding

    /**
     * Built on first access, so reading it before viewModelFactory is assigned throws
     * UninitializedPropertyAccessException for the lateinit factory.
     */
    internal val viewModel: FoodListViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(FoodListViewModel::class.java)
    }

    /**
     * Signs out through the view model and then opens the introduction screen.
     */
    override fun onAuthError(from: AuthErrorDialog) {
        viewModel.logout()
        gotoIntroduction()
    }

    /**
     * Retries only when the confirmed button's label equals the "try again" string, so the OK-only
     * dialog from an AlertMessageModel timeout never reloads. A CALENDAR retry reuses the stored
     * calendarYear and calendarMonth.
     */
    override fun onConfirm(from: CmnErrorDialog, positive: String?) {
        if(positive == getString(R.string.word_try_again)) {
            when (viewModel.loadType) {
                LoadFoodType.INIT -> viewModel.loadInitial()
                LoadFoodType.CALENDAR -> viewModel.loadCalendarMonth(viewModel.calendarYear, viewModel.calendarMonth)
                LoadFoodType.OLDER -> viewModel.loadOlder()
                LoadFoodType.NEWER -> viewModel.loadNewer()
                else -> Unit
            }
        }
    }

    /**
     * Dismissing the error dialog leaves the list as it is.
     */
    override fun onCancel(from: CmnErrorDialog) = Unit

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Acts only on request code 101 with result code 1001; any other result is ignored.
            FOOD_POINT_ADD_PICTURE_REQUEST_CODE -> {
                if (resultCode == FOOD_POINT_ADD_RESULT_CODE) {
                    // The safe cast yields null for a missing or wrongly typed extra, and then
                    // neither snackbars nor processQueue run.
                    val rewards = data?.getSerializableExtra(FOOD_POINT_ADD_MODEL_KEY) as? PointAddModel
                    Logger.debug("### rewards:[$rewards] ###")
                    rewards?.also {
                        val databaseHelper = DatabaseHelper.getInstance(this@FoodListActivity)
                        // Snackbars are queued only when the account's feature type passes the
                        // check, but processQueue below still runs whenever rewards is non-null.
                        if(databaseHelper.checkFeatureType(databaseHelper.accountFeatureType)) {
                            it.rewards.forEach { reward ->
                                val snackBar = PointSnackBar.make(
                                    window,
                                    this@FoodListActivity,
                                    reward.description ?: "",
                                    reward.point
                                )
                                snackBar.setAction(getString(R.string.cmn_move_point_history_text)) {
                                    startActivity(Intent(this@FoodListActivity, PointHistoryActivity::class.java))
                                }
                                PointNotifyUtils.instance.addQueue(snackBar)
                            }
                        }
                        PointNotifyUtils.instance.processQueue()
                    }

                }
            }
            else -> Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the binding gets vm, because that assignment is the first read of the
        // lazy viewModel.
        viewModelFactory = AppComponentProvider.getInstance(applicationContext).component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_food_list)

        with(binding) {
            vm = viewModel
            activity = this@FoodListActivity
        }

        // Registers the view model to receive this activity's lifecycle callbacks.
        lifecycle.addObserver(viewModel)
        binding.refreshSwipe.setOnRefreshListener(this)

        // SetUp ToolBar
        viewModel.toolbarState.apply {
            color.set(ContextCompat.getColor(this@FoodListActivity, R.color.holo_orange_dark))
            navigationIcon.set(R.drawable.ic_chevron_left_24dp)
            helpIcon.set(R.drawable.ic_help_24dp)
            calendarIcon.set(R.drawable.ic_date_range_24dp)
            title.set(getString(R.string.menu_food))

            this.onNavigationClick = {
                finish()
            }

            this.onHelpClick = {
                viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.MEAL_LIST_HELP)
                showHelp("https://app.example/images/help/food_android.png")
            }

            this.onCalendarClick = {
                viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.MEAL_LIST_CALENDER)
                val tag = "monthPicker"
                if (supportFragmentManager.findFragmentByTag(tag) == null) {
                    // The picker opens on the current calendar year.
                    val fragment = MonthPickerDialogFragment.Factory.newInstance(Calendar.getInstance().get(Calendar.YEAR))
                    fragment.show(supportFragmentManager, tag)
                    fragment.listener = object : MonthPickerDialogFragment.MonthPickerDialogFragmentInterface {
                        override fun onMonthSelected(year: Int, month: Int) {
                            Logger.debug("### onMonthSelected year:[$year] month:[$month] ###")
                            // minDate is parsed as an ISO date and compared with the first day of
                            // the chosen month. With minDate "2019-04-15", picking April 2019
                            // gives 2019-04-01, which is earlier, so that month is rejected.
                            val selectDate = LocalDate.of(year, month, 1)
                            if(selectDate < LocalDate.parse(viewModel.minDate)) {
                                // A no-op listener, so both OK and cancel only close the alert.
                                val listener: (Boolean, Boolean, Boolean) -> Unit = { _, _, _ -> }
                                val message = getString(R.string.dialog_food_select_date_error_title)
                                AlertDialog.Builder(this@FoodListActivity)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.word_ok, DialogPositiveListener(listener))
                                    .setOnCancelListener(CancelClickListener(listener))
                                    .show()
                                // Leaves onMonthSelected without loading the rejected month.
                                return
                            }
                            viewModel.loadCalendarMonth(year, month)
                        }
                        override fun onCancelled() = Unit
                    }
                }
            }
        }

        // Eventbus から食事データの更新を受け取る
        Bus.listen(NowFoodsEvent::class.java)
            .subscribe { event ->
                event.foods?.let { foods ->
                    viewModel.updateOneDayFoods(event.recordDate, foods)
                }
            }
            .autoDispose(this)

        // Three spans per row; FoodListSpanSizeLookup decides how many spans each position takes.
        val layoutManager = GridLayoutManager(this@FoodListActivity, 3).apply {
            spanSizeLookup = FoodListSpanSizeLookup(this@FoodListActivity)
        }

        // Calculate item width from display width
        val defaultDisplay = windowManager.defaultDisplay
        val point = Point()
        defaultDisplay.getSize(point)
        // Integer division gives each cell a third of the display width. For example, 1080 px
        // gives 360, and 1081 px also gives 360 because the remainder is dropped.
        val width = (point.x / 3)

        val adapter = FoodListAdapter(this, width, viewModel)

        (binding.foodRecyclerView) .apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }

        with(binding.foodRecyclerView) {
            // Reads the layout manager set just above, so it has to stay after that assignment.
            addOnScrollListener(EndlessScrollListener(this@FoodListActivity, this.layoutManager))
        }

        with(viewModel) {
            // True shows the loading overlay and false hides it.
            this.loadingEvent.observe(this@FoodListActivity) {
                if (it) showLoading(false) else hideLoading()
            }

            this.intentEvent.observe(this@FoodListActivity) {
                Logger.info("### アプリのバージョンアップ画面に遷移 ###")
                // Each event handler below first sets loadingEvent to false, so the overlay is
                // hidden before it navigates or shows a dialog.
                viewModel.loadingEvent.value = false
                startActivity(it)
                finish()
            }

            this.duplicateEvent.observe(this@FoodListActivity) {
                Logger.info("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                viewModel.loadingEvent.value = false
                AuthErrorDialog.AuthErrorDialogLauncher.show(supportFragmentManager)
            }

            this.timeoutEvent.observe(this@FoodListActivity) {
                viewModel.loadingEvent.value = false

                // An AlertMessageModel gets a single OK button, so it cannot retry. A String gets
                // retry and cancel buttons. Any other payload throws and ends the app.
                when(it) {
                    is AlertMessageModel -> {
                        CmnErrorDialog.CmnErrorDialogLauncher.show(
                                supportFragmentManager,
                                it.message ?: "",
                                getString(R.string.word_ok),
                                null
                        )
                    }
                    is String -> {
                        CmnErrorDialog.CmnErrorDialogLauncher.show(
                                supportFragmentManager,
                                it,
                                getString(R.string.word_try_again),
                                getString(R.string.word_cancel)
                        )
                    }
                    else -> throw IllegalStateException("Illegal ArgumentError")
                }
            }

            this.toastMessage.observe(this@FoodListActivity) {
                viewModel.loadingEvent.value = false
                // An empty message is routed into duplicateEvent, which opens the auth error
                // dialog through the observer above. Any other message reloads the initial data,
                // and the text itself is never shown.
                if(it.isEmpty()) {
                    Logger.debug("### ログイントップ画面に遷移 ###")
                    viewModel.duplicateEvent.value = true
                } else {
                    viewModel.loadInitial()
                }
            }

            // The payload is ignored and a fixed server error snackbar is shown, but only when a
            // root view is found.
            errorMessage.observe(this@FoodListActivity) { _ ->
                findRootView()?.let { view ->
                    Snackbar.make(view, applicationContext.getString(R.string.dialog_server_error_message), Snackbar.LENGTH_SHORT).show()
                }
            }

            // Starts the intent with request code 101, so its result comes back to
            // onActivityResult.
            cameraEvent.observe(this@FoodListActivity) { intent ->
                startActivityForResult(intent, FOOD_POINT_ADD_PICTURE_REQUEST_CODE)
            }

            // A QR-duplicate answer carries no screen to start; this list never gets one.
            this.qrDuplicateEvent.observe(this@FoodListActivity) { _ ->
            }

            // Any change redraws the whole grid, and the adapter reads its rows through the
            // viewModel it was given.
            this.foodList.observe(this@FoodListActivity) {
                binding.foodRecyclerView.adapter?.notifyDataSetChanged()
            }
            this.scrollPosition.observe(this@FoodListActivity) {
                val layoutManager = binding.foodRecyclerView.layoutManager as GridLayoutManager
                // An offset of 0 puts the target item at the top edge of the list.
                layoutManager.scrollToPositionWithOffset(it, DEFAULT_POSITION)
            }
        }

        // Runs last, after every observer above has been attached.
        viewModel.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Sends the screen-view event on every resume, not only on first display.
        viewModel.trackerUseCase.sendScreenView(this, FirebaseAnalyticsScreenType.FOOD_LIST)
    }

    override fun onRefresh() {
        // Clears the swipe spinner at once; the reload then goes through loadInitial, the same
        // path as retrying an INIT load.
        binding.refreshSwipe.isRefreshing = false
        viewModel.loadInitial()
    }

    /**
     * The request code matches the startActivityForResult call, 1001 is the result code that
     * carries a PointAddModel under the key, and DEFAULT_POSITION is used as the scroll offset.
     */
    companion object {
        const val DEFAULT_POSITION = 0
        private const val FOOD_POINT_ADD_PICTURE_REQUEST_CODE = 101
        private const val FOOD_POINT_ADD_RESULT_CODE = 1001
        private const val FOOD_POINT_ADD_MODEL_KEY = "FOOD_POINT_ADD_MODEL_KEY"
    }
}
