/*
 * Shows sleep records in a tabbed pager and connects the SleepListViewModel's events to progress
 * display, dialogs and screen changes. onCreate builds the binding, attaches the ViewModel to the
 * lifecycle, sets up the pager and bus subscriptions, and registers every observer before it
 * finally calls viewModel.onCreate(). The toastMessage result decides whether the first load
 * starts or the authentication-error path runs. Load errors open CmnErrorDialog, and its close
 * button repeats whichever load viewModel.loadType records.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import java.util.Calendar

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeChanges
import jp.welvovan.karte.extensions.rootView
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.eventbus.SleepListDeleteEvent
import jp.welvovan.karte.models.eventbus.SleepListUpdateEvent
import jp.welvovan.karte.models.sleep.LoadSleepType
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.dialog.SleepFitbitCooperationConfirmDialog
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingActivity
import jp.welvovan.karte.ui.fragment.dialog.MonthPickerDialogFragment
import jp.welvovan.karte.utils.Bus

import util.CancelClickListener
import util.DialogPositiveListener
import util.Logger
import util.autoDispose

import di.AppComponentProvider

import org.threeten.bp.LocalDate

import com.google.android.material.snackbar.Snackbar

import status.AppStatus

import databinding.ActivitySleepListBinding

class SleepListActivity :
    BaseActivity(), SleepFitbitCooperationConfirmDialog.OnSleepFitbitCooperationConfirmListener,
    CmnErrorDialog.OnCmnErrorListener,
    AuthErrorDialog.OnAuthErrorListener {

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: ActivitySleepListBinding
    /**
     * Created on first access. ViewModelProvider returns the same instance for this activity's
     * ViewModel store across configuration changes.
     */
    val viewModel: SleepListViewModel by lazy {
        ViewModelProvider(
            this,
            viewModelFactory
        )[SleepListViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched from the app component before anything reads viewModel. Otherwise the lazy
        // delegate would read an uninitialized lateinit and throw
        // UninitializedPropertyAccessException.
        viewModelFactory = AppComponentProvider.get(applicationContext).viewModelFactory.get()

        // DataBinding・ViewModel設定
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sleep_list)
        binding.viewModel = viewModel
        binding.activity = this

        // Lets the ViewModel receive this activity's lifecycle callbacks.
        lifecycle.addObserver(viewModel)

        // ViewPagerのアダプタ設定
        val sleepPagerAdapter = run {
            val fragmentManager = supportFragmentManager
            SleepPagerAdapter(this, fragmentManager)
        }
        binding.viewPager.adapter = sleepPagerAdapter
        // Tabs are built from the adapter's pages and stay in step with pager swipes.
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        // 睡眠記録の変更EventBus
        with(Bus.bus) {
            // Update and delete events both go to updateSleep with the record date and model. Each
            // subscription is bound to this activity through autoDispose.
            this.ofType(SleepListUpdateEvent::class.java)
                .subscribe { event ->
                    viewModel.updateSleep(event.recordDate, event.sleepModel)
                }.autoDispose(this@SleepListActivity)

            this.ofType(SleepListDeleteEvent::class.java)
                .subscribe { event ->
                    viewModel.updateSleep(event.recordDate, event.sleepModel)
                }.autoDispose(this@SleepListActivity)
        }

        with(viewModel.action) {
            statusBarColor.set(ContextCompat.getColor(this@SleepListActivity, R.color.white))
            iconHelp.set(R.drawable.ic_icon_nav_help)
            iconAddRecordMeal.set(R.drawable.ic_icon_nav_plus)
            iconFilterCalendar.set(R.drawable.ic_icon_calendar)
            title.set(getString(R.string.title_sleep_special))

            onClickBack = { finish() }
            onHelp = { showHelp("https://app.example/images/help/sleep_android.png") }

            onCalendarListener = {
                if (supportFragmentManager.findFragmentByTag("monthPicker") == null) {
                    // The picker always opens on the current calendar year.
                    val year = Calendar.getInstance().get(Calendar.YEAR)
                    val monthPicker = MonthPickerDialogFragment.newInstance(year)
                    monthPicker.show(supportFragmentManager, "monthPicker")

                    // 月選択ダイアログ用リスナー設定
                    monthPicker.listener =
                        object : MonthPickerDialogFragment.MonthPickerDialogFragmentInterface {
                            override fun onMonthSelected(yearValue: Int, monthValue: Int) {
                                Logger.debug("### onMonthSelected year:[$yearValue] month:[$monthValue] ###")

                                // Compares the first day of the chosen month with minDate, parsed
                                // as an ISO date. With minDate 2020-03-15, picking March 2020
                                // gives 2020-03-01, which is before it, so that month is rejected
                                // although it contains allowed days.
                                val selectedLocalDate = LocalDate.of(yearValue, monthValue, 1)
                                val minLocalDate = LocalDate.parse(viewModel.minDate)
                                if (selectedLocalDate.isBefore(minLocalDate)) {
                                    this@SleepListActivity.apply {
                                        val message = getString(R.string.dialog_calendar_select_date_error_title)
                                        // The callback ignores all three flags, so the dialog only
                                        // informs and changes nothing.
                                        val callback: (Boolean, Boolean, Boolean) -> Unit = { _, _, _ -> }
                                        AlertDialog.Builder(this@SleepListActivity)
                                            .setMessage(message)
                                            .setPositiveButton(
                                                R.string.action_ok,
                                                DialogPositiveListener(callback)
                                            )
                                            .setOnCancelListener(
                                                CancelClickListener(callback)
                                            )
                                            .show()
                                        // Returns from onMonthSelected, not just from apply, so no
                                        // calendar load runs after the error.
                                        return
                                    }
                                } else {
                                    // Reached only when the month's first day is on or after
                                    // minDate.
                                    viewModel.loadCalendarMonth(yearValue, monthValue)
                                }
                            }

                            override fun onCancelled() {
                            }
                        }
                }
            }
        }

        // A true value shows the progress indicator and false hides it. Each event observer below
        // resets this to false before acting.
        viewModel.loadingEvent.observeChanges(this) {
            if (it) {
                showProgress(true)
            } else {
                hideProgress()
            }
        }
        viewModel.intentEvent.observeChanges(this) {
            Logger.info("### アプリのバージョンアップ画面に遷移 ###")

            // Progress is cleared before the intent is launched, so the indicator is not left
            // running.
            viewModel.loadingEvent.value = false
            startActivity(it)
        }
        viewModel.duplicateEvent.observeChanges(this) {
            Logger.info("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")

            viewModel.loadingEvent.value = false
            // Its callback, onAuthError below, logs out and moves to login.
            AuthErrorDialog.show(supportFragmentManager)
        }
        // An empty message is treated as a failed session: setting duplicateEvent to true fires
        // the observer above and shows AuthErrorDialog. A non-empty message starts the Fitbit
        // prompt check and the first sleep load.
        viewModel.toastMessage.observeChanges(this) {
            viewModel.loadingEvent.value = false
            if (it.isEmpty()) {
                Logger.verbose("### ログイントップ画面に遷移 ###")

                viewModel.duplicateEvent.value = true
            } else {
                Logger.verbose("### この段階で初回の睡眠情報を取得 ###")

                viewModel.checkSleepFitbitCooperationConfirmHide()
                viewModel.loadInitialSleeps()
            }
        }
        viewModel.errorMessage.observeChanges(this) {
            viewModel.loadingEvent.value = false
            // An AlertMessageModel gets a single OK button, and a null message becomes an empty
            // string. A String gets Close and Cancel, and the Close label is what onConfirm later
            // matches to retry. Any other type throws IllegalStateException.
            when (it) {
                is AlertMessageModel -> {
                    CmnErrorDialog.show(
                        this@SleepListActivity.supportFragmentManager,
                        it.message ?: "",
                        getString(R.string.action_ok),
                        null
                    )
                }
                is String -> {
                    CmnErrorDialog.show(
                        this@SleepListActivity.supportFragmentManager,
                        it,
                        getString(R.string.action_close),
                        getString(R.string.action_cancel)
                    )
                }
                else -> error("Illegal ArgumentError")
            }
        }

        // The emitted resource id is ignored, so the same server error text is always shown, and
        // only when a root view exists.
        viewModel.errorResId.observeChanges(this) {
            rootView?.also { rootView ->
                Snackbar.make(
                    rootView,
                    applicationContext.getString(R.string.dialog_server_error_message),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }

        // The Fitbit cooperation prompt appears only when confirmHidden is false.
        viewModel.confirmHidden.observeChanges(this) {
            if (it.not()) {
                val dialog = SleepFitbitCooperationConfirmDialog()
                dialog.arguments = Bundle()
                dialog.show(supportFragmentManager, "SleepFitbitCooperationConfirmDialog")
            }
        }

        // Runs last, after every observer above is registered.
        viewModel.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Sends a screen view on every resume, including returns from other screens.
        viewModel.trackerUseCase.sendScreenView(this, FirebaseAnalyticsScreenType.SLEEP_LIST)
    }

    // region Fitbit連携確認ダイアログ
    override fun onSettingConfirmed(from: SleepFitbitCooperationConfirmDialog) {
        // Opens the cooperation settings when the prompt is accepted.
        startActivity(
            Intent(
                this,
                CooperationSettingActivity::class.java
            )
        )
    }

    override fun onDismissRequested(from: SleepFitbitCooperationConfirmDialog) {
        // Stores the user's choice to hide the Fitbit prompt.
        AppStatus.setFitbitCooperationConfirmHidden(true)
    }
    // endregion

    override fun onConfirm(from: CmnErrorDialog, errorMessages: String?) {
        // リトライ
        if (errorMessages == getString(R.string.action_close)) {
            // A retry happens only when errorMessages equals the close label, the one the String
            // branch passes to the dialog. It repeats the last kind of load, and calendar reloads
            // reuse the stored year and month. Other load types do nothing.
            when (viewModel.loadType) {
                LoadSleepType.INIT -> viewModel.loadInitialSleeps()
                LoadSleepType.CALENDAR -> viewModel.loadCalendarMonth(
                    viewModel.calendarYear,
                    viewModel.calendarMonth
                )
                LoadSleepType.OLDER -> viewModel.loadOlderSleeps()
                LoadSleepType.NEWER -> viewModel.loadNewerSleeps()
                else -> {
                }
            }
        }
    }

    /**
     * Cancelling an error dialog takes no action here.
     */
    override fun onCancel(from: CmnErrorDialog) {
    }

    // 認証エラーの場合はログインに自動遷移
    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out before moving to the login screen.
        viewModel.logout()
        moveToLogin()
    }
}
