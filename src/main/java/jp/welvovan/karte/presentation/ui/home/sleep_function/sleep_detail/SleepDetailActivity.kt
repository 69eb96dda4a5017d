/*
 * Shows one sleep record and, for stage-type records, draws a horizontal timeline of sleep-stage
 * segments scaled to the screen width. The index, record date and SleepDetailModel come from the
 * intent on first creation or from the saved-state Bundle afterwards, and are then bound to the
 * layout. The right navigation icon opens a bottom sheet whose choices call onUpdateClicked or
 * onDeleteClicked. A confirmed delete goes through viewModel.deleteSleep, and the emission on
 * sleepLiveData posts a SleepListDeleteEvent and closes the screen. A SleepListUpdateEvent on the
 * Bus rewrites the shown model in place.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeEvent
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.eventbus.SleepListDeleteEvent
import jp.welvovan.karte.models.eventbus.SleepListUpdateEvent
import jp.welvovan.karte.models.sleep.DispType
import jp.welvovan.karte.models.sleep.SleepDetailModel
import jp.welvovan.karte.models.sleep.StagesLevel
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update.SleepAddUpdateActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.dialog.SleepDeleteConfirmDialog
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.dialog.SleepDetailBottomSheetDialog
import jp.welvovan.karte.ui.activity.NetworkCheckActivity
import jp.welvovan.karte.utils.Bus

import kotlin.math.ceil

import util.CancelClickListener
import util.DialogPositiveListener
import util.Logger
import util.disposeOnDestroy
import util.toDate

import di.AppComponentProvider
import common.intExtra
import common.serializableExtra
import common.stringExtra

import databinding.ActivitySleepDetailBinding2 as ActivitySleepDetailBinding
import databinding.ViewSleepDetailBarGraphBackgroundBinding as ItemSleepDetailBarBinding

/**
 * Implements the listener interfaces of the bottom sheet, delete confirmation and auth error
 * dialogs, so those dialogs report back through the override methods at the end of the class.
 */
class SleepDetailActivity : NetworkCheckActivity(),
    SleepDetailBottomSheetDialog.OnSleepDetailBottomSheetListener,
    SleepDeleteConfirmDialog.OnSleepDeleteConfirmListener,
    AuthErrorDialog.OnAuthErrorListener {

    /**
     * Assigned by hand in onCreate from the app component before viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created lazily, so the first access must come after viewModelFactory is set in onCreate;
     * reading it earlier throws because the lateinit factory is still uninitialised.
     */
    private val viewModel: SleepDetailViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(SleepDetailViewModel::class.java)
    }

    lateinit var binding: ActivitySleepDetailBinding

    /**
     * Position of this record in the sleeps list of a SleepListUpdateEvent; the update handler
     * reads that entry by this index.
     */
    var sleepDetailModelIndex = 0
    lateinit var recordDate: String
    /**
     * Mutated in place by the update event handler and saved in onSaveInstanceState, so it always
     * holds what the screen last displayed.
     */
    lateinit var sleepDetailModel: SleepDetailModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModelFactory = AppComponentProvider.from(applicationContext)
            .appComponent.viewModelFactoryProvider.get()
        // A null Bundle means a fresh launch, so the values come from the intent; otherwise they
        // come from the same keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            // インテントから睡眠時間のインデックスを受け取る
            sleepDetailModelIndex =
                intent.intExtra("SLEEP_DETAIL_MODEL_INDEX_KEY")
            // インテントから起床時刻を受け取る
            recordDate =
                intent.stringExtra("RECORD_DATE_KEY")

            // インテントから睡眠時間のデータを受け取る
            sleepDetailModel =
                intent.serializableExtra("SLEEP_DETAIL_MODEL_KEY") as SleepDetailModel
        } else {
            sleepDetailModelIndex =
                savedInstanceState.getInt("SLEEP_DETAIL_MODEL_INDEX_KEY")

            // Falls back to an empty string if the key is absent.
            recordDate = savedInstanceState.getString("RECORD_DATE_KEY", "")

            sleepDetailModel =
                savedInstanceState.getSerializable("SLEEP_DETAIL_MODEL_KEY") as SleepDetailModel
        }
        Logger.debug("### index:[$sleepDetailModelIndex] ###")

        binding = DataBindingUtil.setContentView(
            this, R.layout.activity_sleep_detail
        )
        // The binding's lifecycle owner is set below so LiveData fields in the layout refresh
        // while the activity is active.
        binding.setViewModel(viewModel)
        binding.setRecordDate(recordDate)
        binding.setSleepDetailModel(sleepDetailModel)
        binding.setLifecycleOwner(this)
        // ViewModelにライフサイクルを監視させる
        lifecycle.addObserver(viewModel)

        // Sets the colour, icons and title of the navigation bar held in the ViewModel; the layout
        // reads these observable fields through the binding.
        viewModel.navigation.run {
            backgroundColor.set(
                ContextCompat.getColor(
                    this@SleepDetailActivity,
                    R.color.colorRed
                )
            )
            leftIcon.set(R.drawable.ic_kiroku_return_n)
            rightIcon.set(R.drawable.ic_kiroku_meatball_n)
            titleText.set(getString(R.string.sleep_detail_title))
            onLeftClick = {
                /** 前画面に戻る */
                finish()
            }
            // Opens the sheet with an empty arguments Bundle; its update and delete choices return
            // through onUpdateClicked and onDeleteClicked.
            onRightClick = {
                val dialogFragment = SleepDetailBottomSheetDialog()
                dialogFragment.arguments = Bundle()
                dialogFragment.show(
                    supportFragmentManager,
                    "SleepDetailBottomSheetDialog"
                )
            }
        }

        // The subscription is disposed when the activity is destroyed. If the event's sleeps list
        // is null nothing changes; otherwise the entry at sleepDetailModelIndex must exist, and
        // its id and times are copied in while the record is marked MANUAL and loses its
        // deviceSid.
        disposeOnDestroy(
            Bus.events.ofType(SleepListUpdateEvent::class.java)
                .subscribe { event ->
                    event.sleepModel.recordData.sleeps?.let {
                        sleepDetailModel.dispType = DispType.MANUAL.dispType
                        sleepDetailModel.deviceSid = null
                        sleepDetailModel.id = it[sleepDetailModelIndex].id
                        sleepDetailModel.startDatetime =
                            it[sleepDetailModelIndex].startDatetime
                        sleepDetailModel.endDatetime =
                            it[sleepDetailModelIndex].endDatetime
                        Logger.debug("### 睡眠の更新が行われたので画面を更新する:[$sleepDetailModel] ###")
                        // Rebinding pushes the edited model back into the layout.
                        binding.setSleepDetailModel(sleepDetailModel)
                    }
                },
            this
        )

        /** 通信中かどうかを監視 */
        observeEvent(
            viewModel.loadingEvent,
            this,
            action = {
                if (it) {
                    showLoading(false)
                } else {
                    hideLoading()
                }
            }
        )

        // Only AlertMessageModel is expected here; any other value throws IllegalStateException. A
        // null message shows an empty dialog, and the callback ignores its three flags, so OK or
        // cancel simply closes it.
        observeEvent(
            viewModel.errorMessage,
            this,
            action = {
                when (it) {
                    is AlertMessageModel -> {
                        val message = it.message ?: ""
                        val callback: (Boolean, Boolean, Boolean) -> Unit = { _, _, _ -> }
                        AlertDialog.Builder(this)
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, DialogPositiveListener(callback))
                            .setOnCancelListener(CancelClickListener(callback))
                            .show()
                    }
                    else -> throw IllegalStateException("Illegal ArgumentError")
                }
            }
        )

        // Turns loading off before showing the auth error dialog; that dialog's result arrives in
        // onAuthError.
        observeEvent(
            viewModel.duplicateEvent,
            this,
            action = {
                Logger.error("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                viewModel.loadingEvent.value = false
                AuthErrorDialog.AuthErrorDialogLauncher.show(
                    supportFragmentManager
                )
            }
        )

        // Emits after a successful delete; the Bus event carries recordDate and the emitted value
        // so a list screen can drop the entry, and then this screen closes.
        observeEvent(
            viewModel.sleepLiveData,
            this,
            action = {
                // 睡眠の削除が発生したので一覧を更新する
                Bus.post(SleepListDeleteEvent(recordDate, it))
                finish()
            }
        )

        // The bar graph is built only for stage-type records; other display types leave
        // sleepDetailBarGraph untouched.
        if (sleepDetailModel.dispType == DispType.STAGES.dispType) {
            // 画面の横幅を取得
            val windowManager = getWindowManager()
            val display = windowManager.getDefaultDisplay()
            val point = Point()
            // point.x receives the display width in pixels, used below as the basis of the graph
            // scale.
            display.getSize(point)

            binding.sleepDetailBarGraph.run graphLayout@{
                // Clears the container first, then adds a background view of the bar height as the
                // first child so stage segments sit over it.
                removeAllViews()
                val headerView = ItemSleepDetailBarBinding.inflate(
                    LayoutInflater.from(this@graphLayout.getContext()), null, false
                )
                headerView.root.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.sleep_detail_bar_height)
                )
                addView(headerView.root)

                // With no stage details, only the background view is shown.
                if (sleepDetailModel.detail != null) {
                    Logger.debug("### sleepDetailModel:[$sleepDetailModel] ###")
                    // プログレスバー(睡眠)
                    val record = FrameLayout(this@graphLayout.getContext()).apply {
                        // Segments inside this centred container are placed by their left margin,
                        // so its width follows the widest margin plus width.
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            resources.getDimensionPixelSize(R.dimen.sleep_detail_bar_height)
                        ).apply {
                            gravity = Gravity.CENTER
                        }
                    }

                    val sleepGraphLeftAndRightDefaultValue =
                        resources.getDimensionPixelSize(R.dimen.sleep_graph_left_and_right_default_value)
                    // Usable graph width is the screen width minus the default side margin on both
                    // sides, e.g. 1080 px screen and 60 px margin gives 960 px.
                    val widthForSleepHours =
                        point.x - (sleepGraphLeftAndRightDefaultValue * 2)

                    val strStartDatetime = sleepDetailModel.startDatetime
                    val strEndDatetime = sleepDetailModel.endDatetime
                    val startTime = strStartDatetime.toDate().time
                    val endTime = strEndDatetime.toDate().time
                    // 中身はミリ秒(M/s) なので秒に(s)なおすには「1000」が必要
                    val diffTime =
                        (endTime - startTime).div(1000)

                    Logger.debug("### 就寝時刻 〜 起床時刻の間隔:[$diffTime] ###")

                    // 1px辺りの秒数かんけい
                    val mSecondsForDisplayPx = diffTime.toDouble() / widthForSleepHours
                    Logger.debug("### graphWidth:[$widthForSleepHours] diffTime:[$diffTime] 1px辺りの秒数:[$mSecondsForDisplayPx]秒 ###")
                    sleepDetailModel.detail?.forEach {
                        // Left offset of a segment: seconds since the record start, rounded up,
                        // then divided by seconds per pixel and rounded up again, e.g. a segment
                        // starting 2701 s in gives 2701 / 30 = 90.03, so 91 px.
                        val startPx =
                            ceil(
                                ceil((it.startDatetime.toDate().time - startTime).div(1000.0))
                                    .div(mSecondsForDisplayPx.toDouble())
                            )
                        // Segment width is rounded up the same way, e.g. 1800 s / 30 gives 60 px;
                        // rounding up means a segment never renders narrower than its exact scale.
                        val displayPx =
                            ceil(it.seconds.toDouble().div(mSecondsForDisplayPx.toDouble()))
                        // 睡眠ステージに応じて色と高さを変える
                        val (color, height) = when (it.level) {
                            StagesLevel.LIGHT.level -> {
                                R.color.colorDetailBarLightSleep to resources.getDimensionPixelSize(
                                    R.dimen.sleep_detail_bar_stage_light_height
                                )
                            }
                            StagesLevel.DEEP.level -> {
                                R.color.colorDetailBarDeepSleep to resources.getDimensionPixelSize(
                                    R.dimen.sleep_detail_bar_stage_deep_height
                                )
                            }
                            StagesLevel.REM.level -> {
                                R.color.colorDetailBarRemSleep to resources.getDimensionPixelSize(
                                    R.dimen.sleep_detail_bar_stage_rem_height
                                )
                            }
                            StagesLevel.WAKENING.level -> {
                                R.color.colorDetailBarAwake to resources.getDimensionPixelSize(
                                    R.dimen.sleep_detail_bar_stage_wakening_height
                                )
                            }
                            else -> {
                                android.R.color.transparent to 0
                            }
                        }

                        Logger.debug("### startTime:[${it.startDatetime}] seconds:[${it.seconds}] level:[${it.level}] startPx:[$startPx] displayPx:[$displayPx] height:[$height] ###")
                        // 睡眠部分のプログレスバーの動的表示
                        val sleepView = LinearLayout(this@graphLayout.getContext()).apply {
                            // Width and height come from the values above, the left margin places
                            // the segment on the time axis, and BOTTOM gravity aligns bars of
                            // different heights on a shared baseline.
                            layoutParams = FrameLayout.LayoutParams(
                                displayPx.toInt(),
                                height
                            ).apply {
                                setMargins(
                                    startPx.toInt(),
                                    0,
                                    0,
                                    0
                                )
                                gravity = Gravity.BOTTOM
                            }
                            setBackgroundColor(
                                ContextCompat.getColor(
                                    this@graphLayout.getContext(),
                                    color
                                )
                            )
                        }
                        record.addView(sleepView)
                    }

                    addView(record)
                }
            }
        }
    }

    /**
     * Unregisters this activity from the Bus; the update subscription above is disposed separately
     * through disposeOnDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        /** EventBus */
        Bus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Sends the screen-view event on every resume, so returning from the edit screen counts
        // again.
        viewModel.trackerUseCase.sendScreenView(this, FirebaseAnalyticsScreenType.SLEEP_DETAIL)
    }

    /**
     * Writes the same three keys that onCreate reads back from the Bundle after recreation, such
     * as after a rotation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 画面回転時のためにデータを保持する
        outState.putInt(
            "SLEEP_DETAIL_MODEL_INDEX_KEY",
            sleepDetailModelIndex
        )
        outState.putString("RECORD_DATE_KEY", recordDate)
        outState.putSerializable("SLEEP_DETAIL_MODEL_KEY", sleepDetailModel)
    }

    /**
     * Opens the edit screen with the record date locked and the currently shown model, which may
     * already include changes from an earlier update event.
     */
    override fun onUpdateClicked(from: SleepDetailBottomSheetDialog) {
        val intent = Intent(this, SleepAddUpdateActivity::class.java)
        // 編集の為、recordDateを編集できなくする
        intent.putExtra("IS_RECORD_DATE_UPDATE_POSSIBLE_KEY", false)
        // 所定の睡眠記録編集画面に遷移
        intent.putExtra("RECORD_DATE_KEY", recordDate)
        intent.putExtra("SLEEP_DETAIL_MODEL_KEY", sleepDetailModel)
        startActivity(intent)
    }

    override fun onDeleteClicked(from: SleepDetailBottomSheetDialog) {
        // The tag check keeps repeated taps from stacking a second confirmation dialog.
        if (supportFragmentManager.findFragmentByTag(
                "SleepDeleteConfirmDialog"
            ) == null
        ) {
            val dialogFragment = SleepDeleteConfirmDialog()
            dialogFragment.arguments = Bundle()
            dialogFragment.show(
                supportFragmentManager,
                "SleepDeleteConfirmDialog"
            )
        }
    }

    override fun onDeleteConfirmed(from: SleepDeleteConfirmDialog) {
        // Uses the current id, which the update event handler may have replaced since launch.
        val id = sleepDetailModel.id
        viewModel.deleteSleep(id, recordDate)
    }

    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out through the ViewModel first, then moves to the login screen via the inherited
        // moveToLogin.
        viewModel.logout()
        moveToLogin()
    }
}
