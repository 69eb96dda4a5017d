/*
 * Shows a full-width popup for picking a weekday interval and returns the pick to the calling
 * screen. On a fresh start the current value comes from the intent extra NOW_SELECT_WEEKS_KEY
 * (default 1). On recreation it comes from the saved state. It is then handed to the view model,
 * which the list adapter also reads. When the view model posts selectedWeeks, the screen refreshes
 * the list, sets result 1001 with the value under WEEK_INTERVAL_SELECT_WEEKS_KEY, and closes. A
 * finishEvent closes it without setting any result.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_week_interval

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import databinding.ActivityTakingMedicineWeekIntervalSelectBinding2
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observeValue
import jp.welvovan.karte.presentation.ui.base.BaseActivity

/**
 * 服用間隔 - 曜日の選択
 */
class TakingMedicineWeekIntervalSelectActivity : BaseActivity() {
    @set:VisibleForTesting
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @set:VisibleForTesting
    lateinit var binding: ActivityTakingMedicineWeekIntervalSelectBinding2

    private val viewModel: TakingMedicineWeekIntervalSelectViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(TakingMedicineWeekIntervalSelectViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 依存関係の注入
        viewModelFactory = AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()

        // BindingとLifecycleOwnerのセット
        binding = DataBindingUtil.setContentView(this, R.layout.activity_taking_medicine_week_interval_select)

        // ポップアップの幅を親に合わせる
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        // Registers the view model as a lifecycle observer so it receives this activity's
        // lifecycle callbacks.
        lifecycle.addObserver(viewModel)

        // A null bundle means a fresh launch, so the intent is read. Otherwise the value stored by
        // onSaveInstanceState is used, so a selection made before rotation is kept.
        if (savedInstanceState == null) {
            // 渡ってきたデータの受け取り
            intent.apply {
                viewModel.nowSelectWeeks = getIntExtra("NOW_SELECT_WEEKS_KEY", 1)
            }
        } else {
            viewModel.nowSelectWeeks = savedInstanceState.getInt("NOW_SELECT_WEEKS_KEY", 1)
        }

        // リサイクルビューのセットアップ
        val adapter = TakingMedicineWeekIntervalAdapter(viewModel)
        binding.recyclerView.adapter = adapter

        // 服用間隔選択時の挙動
        viewModel.selectedWeeks.observeValue(this) { intervalWeeks ->
            // 更新を通知
            binding.recyclerView.adapter?.notifyDataSetChanged()

            Intent().apply {
                putExtra("WEEK_INTERVAL_SELECT_WEEKS_KEY", intervalWeeks)
                // The caller must check for the literal code 1001 to read the extra.
                setResult(1001, this)
            }
            finish()
        }

        // 終了イベント受信時の動作
        viewModel.finishEvent.observeValue(this) {
            // No setResult call here, so the caller receives the activity's default canceled
            // result.
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreate reads back when the activity is recreated.
        outState.putInt("NOW_SELECT_WEEKS_KEY", viewModel.nowSelectWeeks)
    }
}
