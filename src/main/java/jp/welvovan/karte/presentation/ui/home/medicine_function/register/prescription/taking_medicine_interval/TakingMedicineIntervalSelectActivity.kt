/*
 * Screen for choosing how often a prescribed medicine is taken. It gets a MedicineDaysModel and a
 * new/edit flag, either from the launching intent or from saved state, and puts the model into the
 * view model. Day and week choices open child screens with request codes 101 and 102, and
 * onActivityResult copies their answers back into the model. Closing sends an analytics event and
 * returns the model with result code 1001. Pressing back while the view model reports a change
 * shows a confirm dialog instead, and that dialog's callback finishes the screen.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.medicine.MedicineDaysModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineAddUpdateFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_day_interval.TakingMedicineDayIntervalSelectActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_week_interval.TakingMedicineWeekIntervalSelectActivity
import util.Logger
import di.AppComponentProvider
import common.getBooleanIntentExtra
import common.getSerializableIntentExtra
import databinding.ActivityTakingMedicineIntervalSelectBinding

class TakingMedicineIntervalSelectActivity : BaseActivity(),
    MedicineAddUpdateFinishConfirmDialog.OnFoodAddUpdateFinishConfirmListener {

    /**
     * The confirm dialog calls this. The screen finishes without calling setResult, so the caller
     * gets the default cancelled result and no interval.
     */
    override fun onAddUpdateFinished(from: MedicineAddUpdateFinishConfirmDialog) {
        finish()
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Lazy, so the provider is built on first use. That first use must come after onCreate assigns
     * viewModelFactory, because reading the lateinit field earlier throws.
     */
    private val _viewModel: TakingMedicineIntervalSelectViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)
            .get(TakingMedicineIntervalSelectViewModel::class.java)
    }

    lateinit var binding: ActivityTakingMedicineIntervalSelectBinding
    /**
     * Picks the NEW or EDIT variant of the analytics screen and event types. It is stored in saved
     * state so it survives recreation.
     */
    var isNew = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the first getViewModel() call just below, since that call triggers the
        // lazy provider.
        viewModelFactory = AppComponentProvider.get(applicationContext).viewModelFactoryProvider.get()
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_taking_medicine_interval_select)
        // On first launch the values come from the intent. After recreation they come from the
        // keys written in onSaveInstanceState, so an interval edited before recreation is kept.
        // The non-null casts throw if the value is missing.
        if (savedInstanceState == null) {
            isNew = intent.getBooleanIntentExtra("IS_NEW_KEY")
            getViewModel().medicineInterval =
                intent.getSerializableIntentExtra("MEDICINE_INTERVAL_KEY") as MedicineDaysModel
        } else {
            isNew = savedInstanceState.getBoolean("IS_NEW_KEY")
            getViewModel().medicineInterval =
                savedInstanceState.getSerializable("MEDICINE_INTERVAL_KEY") as MedicineDaysModel
        }
        // The snapshot is taken after any restore, so after recreation it reflects the restored
        // model rather than the one the screen first opened with.
        getViewModel().initialModelJson = Gson().toJson(getViewModel().medicineInterval)
        binding.setViewModel(getViewModel())
        // Needed for LiveData expressions in the layout to update.
        binding.setLifecycleOwner(this)
        lifecycle.addObserver(getViewModel())

        getViewModel().toolbarState.apply {
            navigationIconColor.set(ContextCompat.getColor(this@TakingMedicineIntervalSelectActivity, R.color.black))
            title.set(getString(R.string.taking_medicine_interval))
            navigationIconRes.set(R.drawable.ic_arrow_back_black_24dp)
            onNavigationClick = {
                onBackPressed()
            }
        }

        getViewModel().apply {
            saveEvent.observe(this@TakingMedicineIntervalSelectActivity) {
                // Applies binding changes at once after onActivityResult has stored a new day
                // count.
                binding.executePendingBindings()
            }

            // 日ごとに来たイベントを受け取る
            dayEvent.observe(this@TakingMedicineIntervalSelectActivity) {
                // Request code 101 matches the day branch in onActivityResult. The current days
                // value goes under NOW_SELECT_DAYS_KEY.
                startActivityForResult(
                    Intent(
                        this@TakingMedicineIntervalSelectActivity,
                        TakingMedicineDayIntervalSelectActivity::class.java
                    ).apply {
                        putExtra(
                            "NOW_SELECT_DAYS_KEY",
                            getViewModel().medicineInterval.days
                        )
                    },
                    101
                )
            }

            // 週ごとのイベントを受け取る
            weekEvent.observe(this@TakingMedicineIntervalSelectActivity) {

                // Request code 102 matches the week branch in onActivityResult. The current weeks
                // value goes under NOW_SELECT_WEEKS_KEY.
                startActivityForResult(
                    Intent(
                        this@TakingMedicineIntervalSelectActivity,
                        TakingMedicineWeekIntervalSelectActivity::class.java
                    ).apply {
                        putExtra(
                            "NOW_SELECT_WEEKS_KEY",
                            getViewModel().medicineInterval.weeks
                        )
                    },
                    102
                )
            }
            // 閉じるイベントを受け取る
            closeEvent.observe(this@TakingMedicineIntervalSelectActivity) {
                //投薬間隔の画面のイベント送信
                getViewModel().trackerUseCase.sendEvent(
                    if (isNew) FirebaseAnalyticsEventType.PRESCRIPTION_MED_INTERVAL_NEW
                    else FirebaseAnalyticsEventType.PRESCRIPTION_MED_INTERVAL_EDIT
                )
                // 未選択状態（type 0）のまま戻るときは type 1 にして返す
                if(getViewModel().medicineInterval.type == 0){
                    getViewModel().medicineInterval.type = 1
                }

                // 1001 is the same result code this screen accepts from its own child screens.
                setResult(1001, Intent().apply {
                    putExtra("MEDICINE_INTERVAL_SELECT_KEY", getViewModel().medicineInterval)
                })
                finish()
            }
        }
    }

    fun getViewModel(): TakingMedicineIntervalSelectViewModel {
        return _viewModel
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.debug("### requestCode:[$requestCode] requestCode:[$requestCode] ###")


        when (requestCode) {
            101 -> {
                // Only result 1001 with data is applied. A cancel or any other code leaves the
                // interval unchanged. If the day key is missing, the value defaults to 2.
                if (resultCode == 1001 && data != null) {
                    data.extras?.also {
                        val dayInterval =
                            it.getInt("DAY_INTERVAL_SELECT_DAYS_KEY", 2)
                        Logger.debug("### 日ごとの間隔を選択したので画面を更新 dayInterval:[$dayInterval] ###")
                        getViewModel().medicineInterval.days = dayInterval
                        getViewModel().saveEvent.value = true
                    }
                }
            }
            102 -> {
                // If the week key is missing, the value defaults to 1. It goes to toggleWeek
                // rather than being assigned directly, and this branch does not set saveEvent.
                if (resultCode == 1001 && data != null) {
                    data.extras?.also {
                        val weekInterval =
                            it.getInt("WEEK_INTERVAL_SELECT_WEEKS_KEY", 1)
                        Logger.debug("### 週の間隔を選択したので画面を更新 weekInterval:[$weekInterval] ###")
                        // The row is a weekday (月 = 1): it is checked or unchecked in week_type.
                        getViewModel().toggleWeek(weekInterval)
                    }
                }
            }
        }
    }
    override fun onBackPressed() {
        // If a change is reported, the screen stays open and only the dialog is shown. Leaving
        // then happens through onAddUpdateFinished.
        if (getViewModel().isDiffMedicineModel()) {
            MedicineAddUpdateFinishConfirmDialog.Launcher.showDialog(
                supportFragmentManager,
                getString(R.string.dialog_medicine_add_update_finish_confirm_message)
            )
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        // The screen view is sent on every resume, including each return from the day or week
        // child screen.
        super.onResume()
        // 画面遷移イベント送信
        getViewModel().trackerUseCase.onActivityStarted(
            this,
            if (isNew) FirebaseAnalyticsScreenType.TAKING_MEDICINE_INTERVAL_NEW
            else FirebaseAnalyticsScreenType.TAKING_MEDICINE_INTERVAL_EDIT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("IS_NEW_KEY", isNew)
        // Uses the same keys that onCreate reads back. The model is passed to putSerializable, so
        // any field added to it must also be serializable.
        outState.putSerializable("MEDICINE_INTERVAL_KEY", getViewModel().medicineInterval)
    }

}
