/*
 * Screen for typing a custom medicine-timing text and returning it to the caller. When the view
 * model posts finishEvent, the trimmed input is measured in code points. Between 1 and 50 returns
 * it under MEDICINE_TIMING_ADD_KEY with result 1001 and closes. Any other length shows a
 * length-error dialog and stays open. Back and the toolbar arrow both route through onBackPressed,
 * which asks for confirmation whenever the field is non-empty. The confirm dialog's
 * onAddUpdateFinished callback then closes the screen without a result.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import databinding.ActivityMedicineTimingAddBinding2
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeValue
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineAddUpdateFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineLengthOverDialog
import util.Logger
import util.TextInputFilter

/**
 * 薬マスタ登録 - 服用タイミング追加
 */
class MedicineTimingAddActivity : BaseActivity(),
        CmnErrorDialog.OnCmnErrorListener,
        MedicineAddUpdateFinishConfirmDialog.OnFoodAddUpdateFinishConfirmListener {

    @set:VisibleForTesting
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @set:VisibleForTesting
    lateinit var binding: ActivityMedicineTimingAddBinding2

    private val viewModel: MedicineTimingAddViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MedicineTimingAddViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 依存関係の注入
        viewModelFactory = AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()

        // BindingとLifecycleOwnerのセット
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine_timing_add)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        lifecycle.addObserver(viewModel)

        // ツールバーのセット
        viewModel.toolbarState.apply {
            color.set(ContextCompat.getColor(this@MedicineTimingAddActivity, R.color.color_text_black))
            title.set(getString(R.string.timing_add_title))
            navigationIcon.set(R.drawable.ic_back_arrow)
            // Sends the toolbar arrow through the overridden onBackPressed so unsaved input still
            // triggers the confirm dialog.
            onNavigationClick = {
                onBackPressed()
            }
        }

        // 入力完了イベント受信時の挙動
        viewModel.finishEvent.observeValue(this) {
            viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.PRESCRIPTION_MED_TIMING)

            // Counts code points of the trimmed text, so a surrogate-pair character counts as one.
            // For example, "  朝食後 " trims to 3 code points and passes. Null or blank text gives 0
            // and shows the error dialog.
            val length = binding.editText.text?.toString()?.trim()?.let { it.codePointCount(0, it.length) } ?: 0
            Logger.debug("### timingSave length:[" + length + "] ###")

            if (length in 1..50) {
                // 入力値を結果として返す
                Intent().apply {
                    putExtra("MEDICINE_TIMING_ADD_KEY", binding.editText.text.toString().trim())
                    // The caller must match the literal code 1001.
                    setResult(1001, this)
                }
                finish()
            } else {
                MedicineLengthOverDialog.Launcher.showDialog(supportFragmentManager,
                        getString(R.string.dialog_medicine_input_length_error_message))
            }
        }

        // 入力フィルターのセット
        binding.editText.filters = arrayOf<InputFilter>(TextInputFilter())

        // 入力監視用のWatcherセット
        binding.editText.addTextChangedListener(MedicineTimingAddTextWatcher(this))
    }

    /**
     * The check uses isNullOrEmpty rather than blank, so text made only of spaces still asks for
     * confirmation.
     */
    override fun onBackPressed() {
        // 入力をされている場合、ポップアップ表示
        if (!binding.editText.text.isNullOrEmpty()) {
            MedicineAddUpdateFinishConfirmDialog.Launcher.showDialog(
                    supportFragmentManager, getString(R.string.dialog_medicine_finish_confirm_message))
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Required by CmnErrorDialog.OnCmnErrorListener; this screen takes no action on error-dialog
     * callbacks.
     */
    override fun onCancel(from: CmnErrorDialog) {
        // 処理なし
    }

    override fun onConfirm(from: CmnErrorDialog, tag: String?) {
        // 処理なし
    }

    /**
     * Closes the screen without setResult, so the caller gets the default canceled result and no
     * timing text.
     */
    override fun onAddUpdateFinished(from: MedicineAddUpdateFinishConfirmDialog) {
        // アクティビティを終了させる
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a dialog or another app logs another screen
        // view.
        viewModel.trackerUseCase.sendScreenView(this, FirebaseAnalyticsScreenType.MEDICINE_TIMING_ADD)
    }
}
