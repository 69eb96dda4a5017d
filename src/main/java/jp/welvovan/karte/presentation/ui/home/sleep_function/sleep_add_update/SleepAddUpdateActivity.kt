/*
 * Runs the screen for adding or editing one sleep record, which holds a record date and a
 * SleepDetailModel taken from the launching intent or restored from saved state. onCreate binds a
 * SleepAddUpdateViewModel to the layout and observes its events: loading toggles the progress
 * indicator, errors open an alert, flagData opens the date-time picker, and sleepData posts a
 * SleepListUpdateEvent and closes the screen. The picker reports back through onDateTimePicked,
 * which updates the model and the binding and, when allowed, moves recordDate to the wake-up date.
 * onSaveInstanceState writes the same keys that onCreate reads on restore, so the two must be
 * changed together.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update

import android.app.AlertDialog
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import di.AppComponentProvider
import common.IntentExtras
import databinding.ActivitySleepAddUpdateBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.eventbus.SleepListUpdateEvent
import jp.welvovan.karte.models.sleep.SleepDetailModel
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update.dialog.SleepAddUpdatePickerDialog
import jp.welvovan.karte.ui.activity.NetworkCheckActivity
import jp.welvovan.karte.utils.Bus
import java.util.Calendar
import javax.inject.Inject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import util.CancelClickListener
import util.DateFormatter
import util.DialogPositiveListener
import util.Logger

class SleepAddUpdateActivity : NetworkCheckActivity(), SleepAddUpdatePickerDialog.OnSleepAddUpdatePickerListener {

    companion object {
        const val DEFAULT_CODE = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: SleepAddUpdateViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(SleepAddUpdateViewModel::class.java)
    }

    lateinit var binding: ActivitySleepAddUpdateBinding
    /**
     * Decides whether the record date follows the chosen wake-up time; it stays false unless the
     * intent or saved state sets it.
     */
    private var isRecordDateUpdatePossible = false
    /**
     * Keeps the record date as first received. It does not change when recordDate moves, and it is
     * the date handed to the picker dialog.
     */
    private lateinit var baseRecordDate: String
    /**
     * The date sent to save and to the update event. onDateTimePicked may replace it with a
     * yyyy-MM-dd string.
     */
    private lateinit var recordDate: String
    private lateinit var sleepDetailModel: SleepDetailModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The factory must be set before viewModel is first read, because the lazy delegate uses
        // it on first access, and binding.viewModel below is that first access.
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_sleep_add_update)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this

        lifecycle.addObserver(viewModel)

        // A fresh launch reads from the intent and starts baseRecordDate equal to recordDate. A
        // recreated screen reads the values onSaveInstanceState stored, which keeps any recordDate
        // change made before recreation.
        if (savedInstanceState == null) {
            isRecordDateUpdatePossible =
                IntentExtras.getBoolean(intent, "IS_RECORD_DATE_UPDATE_POSSIBLE_KEY")
            recordDate = IntentExtras.getString(intent, "RECORD_DATE_KEY")
            sleepDetailModel =
                IntentExtras.getSerializable(intent, "SLEEP_DETAIL_MODEL_KEY") as SleepDetailModel
            baseRecordDate = recordDate
        } else {
            isRecordDateUpdatePossible =
                savedInstanceState.getBoolean("IS_RECORD_DATE_UPDATE_POSSIBLE_KEY", false)
            baseRecordDate =
                savedInstanceState.getString("BASE_RECORD_DATE_KEY", "")
            recordDate =
                savedInstanceState.getString("RECORD_DATE_KEY", "")
            sleepDetailModel =
                savedInstanceState.getSerializable("SLEEP_DETAIL_MODEL_KEY") as SleepDetailModel
        }
        binding.isRecordDateUpdatePossible = isRecordDateUpdatePossible
        binding.sleepDetail = sleepDetailModel

        viewModel.toolbarState.apply {
            iconColor.set(
                ContextCompat.getColor(
                    this@SleepAddUpdateActivity,
                    R.color.white
                )
            )
            navigationIcon.set(R.drawable.ic_close_black_24dp)
            // An empty id marks a new record, so the title switches between the add and update
            // strings.
            title.set(getString(if (sleepDetailModel.id.isEmpty()) R.string.sleep_add_title else R.string.sleep_update_title))
            actionLabel.set(getString(R.string.save))
            onBackClick = { finish() }
            // Save sends the current recordDate, which may differ from baseRecordDate after a
            // wake-up time was picked.
            onActionClick = {
                viewModel.sleepAddUpdate(this@SleepAddUpdateActivity.recordDate, sleepDetailModel)
            }
        }

        //ローディング表示
        observe(viewModel.loadingEvent, this) {
            if (it) {
                this.showProgress(false)
            } else {
                this.hideProgress()
            }
        }

        //エラーメッセージ表示
        observe(viewModel.errorMessage, this) {
            when (it) {
                is AlertMessageModel -> {
                    // The callback ignores all three arguments, so both OK and cancel only close
                    // the dialog.
                    val callback = { _: Boolean, _: Boolean, _: Boolean -> }
                    AlertDialog.Builder(this)
                        .setMessage(it.message ?: "")
                        .setPositiveButton(
                            R.string.message_ok,
                            DialogPositiveListener(callback)
                        )
                        .setOnCancelListener(CancelClickListener(callback))
                        .show()
                }
                is String -> {
                    val callback = { _: Boolean, _: Boolean, _: Boolean -> }
                    AlertDialog.Builder(this)
                        .setMessage(it)
                        .setPositiveButton(
                            R.string.send,
                            DialogPositiveListener(callback)
                        )
                        .setOnCancelListener(CancelClickListener(callback))
                        .show()
                }
                else -> throw IllegalStateException("Illegal ArgumentError")
            }
        }


        //認証エラー時はログイン画面へ遷移
        observe(viewModel.duplicateEvent, this) {
            Logger.e("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")

            // Sends an empty message with DEFAULT_CODE (0) to the inherited messageHandler, which
            // does the actual handling.
            messageHandler.sendEmptyMessage(DEFAULT_CODE)
        }

        //日付選択ダイアログ表示
        observe(viewModel.flagData, this) {
            showSleepAddUpdatePicker(it)
        }

        //睡眠の登録・編集画面を閉じる
        observe(viewModel.sleepData, this) {
            Logger.d("### 睡眠の登録・編集が正常に完了したのでこの画面を閉じる startDatetime:[${sleepDetailModel.startDatetime}] endDatetime:[${sleepDetailModel.endDatetime}] ###")
            // The event carries the recordDate in effect at save time, the model's id (empty for a
            // new record) and the value delivered by sleepData.
            Bus.post(SleepListUpdateEvent(recordDate, sleepDetailModel.id, it))
            finish()
        }

        // 未入力の場合は前日23:00〜記録日07:00を初期値とする
        if (sleepDetailModel.startDatetime.isEmpty() || sleepDetailModel.endDatetime.isEmpty()) {
            // If either time is empty, both are overwritten. For record date D, the end becomes D
            // 07:00:00. The same calendar is then moved back one day, so the start becomes the day
            // before D at 23:00:00. The end must be formatted before the calendar is moved.
            val endDtFormatCalendar = DateFormatter.parseCalendar(recordDate + " 07:00:00")
            sleepDetailModel.endDatetime =
                DateFormatter.getDateTime("yyyy-MM-dd 07:00:00", endDtFormatCalendar.time)
            endDtFormatCalendar.add(Calendar.DAY_OF_MONTH, -1)
            sleepDetailModel.startDatetime =
                DateFormatter.getDateTime("yyyy-MM-dd 23:00:00", endDtFormatCalendar.time)
        }
        // Pushed to the binding after defaults are filled, so the view shows the final values.
        binding.startDatetime = sleepDetailModel.startDatetime
        binding.endDatetime = sleepDetailModel.endDatetime

        Logger.d("### recordDate:[$recordDate] sleepDetailModel:[${sleepDetailModel.startDatetime}] endDatetime:[${sleepDetailModel.endDatetime}] ")
    }

    /**
     * 記録日付を変更可能な場合は起床日時の日付を記録日付とし、未来日の場合は当日にする。
     */
    override fun onDateTimePicked(
        from: SleepAddUpdatePickerDialog,
        isBedtime: Boolean,
        selectDatetime: String
    ) {
        Logger.d("### onSleepDateTime isBedtime:[$isBedtime] selectDatetime:[$selectDatetime] ###")

        // isBedtime selects whether the picked value replaces the start (bedtime) or the end
        // (wake-up) time.
        if (isBedtime) {
            sleepDetailModel.startDatetime = selectDatetime
            binding.startDatetime = sleepDetailModel.startDatetime
        } else {
            sleepDetailModel.endDatetime = selectDatetime
            binding.endDatetime = sleepDetailModel.endDatetime
        }

        if (isRecordDateUpdatePossible) {
            // Always parses endDatetime, even when the bedtime was picked. Calendar.MONTH is
            // zero-based, so it adds 1, and %02d pads each field. For example, month index 2 with
            // day 5 gives "-03-05".
            val calendar = DateFormatter.parseCalendar(sleepDetailModel.endDatetime)
            recordDate = "${calendar.get(Calendar.YEAR)}-" +
                    "${"%02d".format(calendar.get(Calendar.MONTH) + 1)}-" +
                    "${"%02d".format(calendar.get(Calendar.DAY_OF_MONTH))}"

            // A wake-up date later than today's system-zone date is clamped to today, formatted
            // the same yyyy-MM-dd way.
            if (LocalDate.parse(recordDate).compareTo(LocalDate.now()) > 0) {
                recordDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            }
        }
    }

    private fun showSleepAddUpdatePicker(isBedtime: Boolean) {
        // Looks up the tag first so that repeated flagData events, or a dialog restored after
        // recreation, do not stack a second picker.
        val existDialog =
            supportFragmentManager.findFragmentByTag("SleepAddUpdatePickerDialog")
        if (existDialog == null) {
            val selectDatetime =
                if (isBedtime) sleepDetailModel.startDatetime else sleepDetailModel.endDatetime
            Logger.d("### isBedtime:[$isBedtime] isRecordDatePossible:[$isRecordDateUpdatePossible] baseRecordDate:[$baseRecordDate] selectDatetime:[$selectDatetime] ###")
            val pickerDialog = SleepAddUpdatePickerDialog()
            pickerDialog.arguments = Bundle().apply {
                putBoolean("IS_BEDTIME_KEY", isBedtime)
                putBoolean(
                    "IS_RECORD_DATE_UPDATE_POSSIBLE_KEY",
                    isRecordDateUpdatePossible
                )
                // The picker receives baseRecordDate, not the possibly moved recordDate.
                putString("RECORD_DATE_KEY", baseRecordDate)
                putString("SELECT_DATETIME_KEY", selectDatetime)
            }
            pickerDialog.show(
                supportFragmentManager,
                "SleepAddUpdatePickerDialog"
            )
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Each key written here must match the key read in onCreate's restore branch, including
        // BASE_RECORD_DATE_KEY, which only exists in saved state.
        super.onSaveInstanceState(outState)
        outState.putBoolean("IS_RECORD_DATE_UPDATE_POSSIBLE_KEY", isRecordDateUpdatePossible)
        outState.putString("BASE_RECORD_DATE_KEY", baseRecordDate)
        outState.putString("RECORD_DATE_KEY", recordDate)
        outState.putSerializable("SLEEP_DETAIL_MODEL_KEY", sleepDetailModel)
    }
}
