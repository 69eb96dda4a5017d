/*
 * Screen for entering or editing taking-medicine results, with one input row per entry of the
 * model's takingMedicineResults plus a memo field. The model and its index come from the launch
 * intent on first creation and from the saved state after recreation, and both go into
 * TakingMedicineRegisterViewModel. The ViewModel drives the screen through one-shot events for
 * loading, navigation, errors, finish and auth failure, which this activity turns into dialogs or
 * navigation. Text watchers push edits back through onNoteChanged and onVolumeChanged. Back and
 * close ask for confirmation whenever viewModel.hasChanges() returns true.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import javax.inject.Inject
import di.AppComponentProvider
import common.getInt
import common.getSerializable
import util.CapacityUnitConverter
import databinding.ActivityTakingMedicineClothesRegisterBinding
import databinding.ViewTakingMedicineRegisterListBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeEvent
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medicine.TakingMedicineTabScreenModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineAddUpdateFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.common.dialog.MedicineLengthOverDialog
import inputfilter.DecimalDigitsInputFilter
import util.Logger
import util.TextInputFilter

/**
 * 服薬結果新規登録・編集画面
 */
class TakingMedicineClothesRegisterActivity : BaseActivity(),
    MedicineAddUpdateFinishConfirmDialog.OnFoodAddUpdateFinishConfirmListener,
    AuthErrorDialog.OnAuthErrorListener, CmnErrorDialog.OnCmnErrorListener {

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory
  /**
   * The lazy getter reads viewModelFactory on first access, so nothing may touch viewModel before
   * onCreate assigns the factory.
   */
  private val viewModel by lazy {
    ViewModelProvider(this, viewModelFactory).get(TakingMedicineRegisterViewModel::class.java)
  }

  lateinit var binding: ActivityTakingMedicineClothesRegisterBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // DIコンポーネントからViewModelFactoryを取得
    viewModelFactory = AppComponentProvider.getComponent(applicationContext)
        .appComponent
        .viewModelFactoryProvider
        .get()

    // The binding must exist before the observers and the row inflation below, which all write
    // into it.
    binding = DataBindingUtil.setContentView(this, R.layout.activity_taking_medicine_clothes_register)

    // viewModelにモデルをセット
    if(savedInstanceState == null) {
      // On first launch both keys must be in the intent, because the non-null cast throws if the
      // model is missing.
      viewModel.index = intent.getInt("INDEX_KEY")
      viewModel.medicine = intent.getSerializable("MEDICINE_KEY") as TakingMedicineTabScreenModel
    } else {
      // After recreation the values written in onSaveInstanceState are used, so edits made before
      // a rotation are kept.
      viewModel.index = savedInstanceState.getInt("INDEX_KEY")
      viewModel.medicine = savedInstanceState.getSerializable("MEDICINE_KEY") as TakingMedicineTabScreenModel

    }
    // Snapshot taken from the launch intent, so after recreation it still reflects the original
    // model rather than the restored, possibly already edited, one.
    viewModel.medicineJson = Gson().toJson(intent.getSerializable("MEDICINE_KEY") as TakingMedicineTabScreenModel)

    binding.viewModel = viewModel
    // Without a lifecycle owner, LiveData used in the layout bindings would not refresh the views.
    binding.lifecycleOwner = this

    // Viewからの通知を監視
    lifecycle.addObserver(viewModel)

    // The close icon goes through onBackPressed, so it gets the same unsaved-changes check as the
    // back button.
    viewModel.toolbarState.apply {
      titleColor.set(ContextCompat.getColor(this@TakingMedicineClothesRegisterActivity, R.color.common_color))
      navigationIconRes.set(R.drawable.ic_close)
      title.set(getString(R.string.home_take_medicine_take_medicine_input_title))
      onNavigationClick = { onBackPressed() }
    }

    // イベントの実装
    viewModel.loadingEvent.observeEvent(this) {
      if (it) {
        showLoading(true)
      } else {
        hideLoading()
      }
    }

    // イベントの実装
    viewModel.intentEvent.observeEvent(this) { intent ->
      Logger.debug("### アプリのバージョンアップ画面に遷移 ###")
      // Loading is cleared before leaving the screen so the indicator does not stay up.
      viewModel.loadingEvent.value = false
      navigateTo(intent)
    }

    // 空のメッセージを受け取った場合は認証エラーとして扱う
    viewModel.toastMessage.observeEvent(this) {
      viewModel.loadingEvent.value = false
      // Only an empty message has an effect here: it raises duplicateEvent, whose observer shows
      // AuthErrorDialog. A non-empty message just clears loading.
      if (it.isEmpty()) {
        Logger.info("### ログイントップ画面に遷移 ###")
        viewModel.duplicateEvent.value = true
      }
    }

    // バインディングを更新する
    viewModel.refreshBindingEvent.observeEvent(this) {
      // Forces bindings that are still pending to apply at once instead of on the next frame.
      binding.executePendingBindings()
    }

    // viewModelからメッセージを受け取り、ダイアログを表示
    viewModel.lengthOverEvent.observeEvent(this) {
      MedicineLengthOverDialog.Launcher.showDialog(supportFragmentManager, it)
    }

    // viewModelからFinishを受け取る
    viewModel.finishEvent.observeEvent(this) {
      finish()
    }

    // アラートダイアログの表示
    viewModel.errorMessage.observeEvent(this) { errorMessage ->
      viewModel.loadingEvent.value = false

      // An AlertMessageModel shows its message under a fixed title, with null becoming an empty
      // message. A String is shown as the message under the unknown-error title. Any other type
      // throws.
      when (errorMessage) {
        is AlertMessageModel -> {
          // Alert
          val message = errorMessage.message ?: ""
          val title = getString(R.string.error_message_occur)
          CmnErrorDialog.show(
              supportFragmentManager, message, title, null)
        }
        is String -> {
          val msg = getString(R.string.common_error_message_unknown_error)
          CmnErrorDialog.show(
              supportFragmentManager, errorMessage, msg, null)
        }
        else -> throw IllegalStateException("Illegal ArgumentError")
      }
    }

    // イベントの実装
    viewModel.duplicateEvent.observeEvent(this) {
      Logger.debug("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
      viewModel.loadingEvent.value = false
      // Confirming this dialog calls onAuthError, which logs out and moves to login.
      AuthErrorDialog.show(supportFragmentManager)
    }

    // 初期処理
    viewModel.onCreate()

    // 服用している薬剤欄の生成
    val takingMedicineNameElementLayout = R.layout.view_taking_medicine_register_list
    // Rows are built once, at creation, from the results list. An empty list adds no rows, and the
    // list index links each row to its entry.
    viewModel.medicine.medicine.takingMedicineResults.forEachIndexed { index, result ->
      val rowBinding =
        DataBindingUtil.inflate<ViewTakingMedicineRegisterListBinding>(
          LayoutInflater.from(this),
          takingMedicineNameElementLayout,
          null,
          false
        )

      // The index and viewModel are set before the row's pending bindings are executed, so the row
      // shows its own entry immediately.
      rowBinding.index = index
      rowBinding.viewModel = viewModel
      binding.container.addView(rowBinding.root)
      rowBinding.executePendingBindings()

      // 入力欄のフィルター
      val filter = arrayOf<InputFilter>(
          TextInputFilter(),
          DecimalDigitsInputFilter(3, 1)
        )

      // The filters run in array order on each edit, and the watcher is created with this row's
      // index so that changes reach the matching result.
      rowBinding.textView.apply {
        this.filters = filter
        addTextChangedListener(ResultTextWatcher(this@TakingMedicineClothesRegisterActivity, index))
      }
    }

    // メモ欄
    // メモのフィルター
    val filter = arrayOf<InputFilter>(
      TextInputFilter()
    )

    binding.noteEditText.apply {
      this.filters = filter
      addTextChangedListener(NoteTextWatcher(this@TakingMedicineClothesRegisterActivity))
    }
    // The counter starts from the stored note, so it is correct before the user types anything.
    binding.noteCount = CapacityUnitConverter.convert(viewModel.medicine.medicine.note)
  }

  // 画面表示時
  override fun onResume() {
    super.onResume()
    // A medicine id equal to DEFAULT_INDEX (0) is reported as a new registration, and any other id
    // as an edit. For example, id 0 gives NEW and id 12 gives EDIT.
    val screenType =
      if (viewModel.medicine.medicine.id == DEFAULT_INDEX) {
        FirebaseAnalyticsScreenType.TAKING_MEDICINE_CLOTHES_REGISTER_NEW
      } else {
        FirebaseAnalyticsScreenType.TAKING_MEDICINE_CLOTHES_REGISTER_EDIT
      }
    viewModel.analytics.sendScreen(this, screenType)
  }

  /** The memo as typed (see NoteTextWatcher). */
  fun onNoteChanged(note: String) {
    // The note is written straight into the model, which is the object that onSaveInstanceState
    // saves.
    viewModel.medicine.medicine.note = note
    binding.noteCount = CapacityUnitConverter.convert(note)
  }

  /** The amount taken of row [index] as typed (see ResultTextWatcher). */
  fun onVolumeChanged(index: Int, volume: String) = viewModel.setVolume(index, volume)

  // 戻るボタン
  override fun onBackPressed() {
    // When the dialog is confirmed, onAddUpdateFinished closes the screen without any further
    // step.
    if (viewModel.hasChanges()) {
      // アラートダイアログの表示
      val message = getString(R.string.message_alert_add_clothes_finish)
      MedicineAddUpdateFinishConfirmDialog.Launcher.showDialog(supportFragmentManager, message)
    } else {
      super.onBackPressed()
    }
  }

  // 画面向き変更、コンフィグ変更時
  override fun onSaveInstanceState(outState: Bundle) {
    // The values stored here are read back in onCreate when savedInstanceState is not null.
    super.onSaveInstanceState(outState)
    // 画面向き変更時、保持する値を定義
    outState.run {
      // indexを保存する
      putInt("INDEX_KEY", viewModel.index)
      // 薬剤モデルを保存する
      putSerializable("MEDICINE_KEY", viewModel.medicine)

    }
  }

  override fun onAddUpdateFinished(from: MedicineAddUpdateFinishConfirmDialog) {
    finish()
  }

  // エラーダイアログからのコールバック
  override fun onConfirm(from: CmnErrorDialog, message: String?) {
    // No process
  }

  override fun onCancel(from: CmnErrorDialog) {
    // No process
  }

  override fun onAuthError(from: AuthErrorDialog) {
    // Logout runs before moving to the login screen.
    viewModel.logout()
    moveToLogin()
  }

  companion object {
    /**
     * This value is compared with the medicine id in onResume, not with the row index.
     */
    private const val DEFAULT_INDEX = 0
  }
}
