/*
 * Searches medicine information and returns the entry the user selects to the calling screen.
 * onCreate builds the view model with the injected factory, binds the layout, sets up SearchHelper
 * and the list adapter, and then observes view-model LiveData for loading, authentication errors,
 * API errors, results and selection. Text edits go to SearchTextWatcher. SearchTimerTask runs on a
 * Timer thread and posts SearchRunnable to the main-looper handler. A selection is returned with
 * setResult(1001) and an extra, and then the screen finishes.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.search

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observeLiveData
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import util.Logger
import di.appComponent
import databinding.ActivityMedicineSearchBinding

/**
 * お薬手帳：お薬情報検索画面
 */
class MedicineSearchActivity: BaseActivity(),
        AuthErrorDialog.OnAuthErrorListener,
        CmnErrorDialog.OnCmnErrorListener {
    companion object {
        @JvmField val DEFAULT_FLAG: Int = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // バインディング
    lateinit var binding: ActivityMedicineSearchBinding

    private val viewModel: MedicineSearchViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MedicineSearchViewModel::class.java)
    }


    /** 検索実行タイマー */
    var searchTimer: Timer? = null

    /** タイマーのタスク */
    var timerTask: SearchTimerTask? = null

    /** 画面ハンドラ */
    override val handler = Handler(Looper.getMainLooper())


    /**
     * Confirm and cancel on the common error dialog trigger no screen action, so the search screen
     * stays open after an error.
     */
    override fun onConfirm(from: CmnErrorDialog, tag: String?) {
        // nop
    }

    override fun onCancel(from: CmnErrorDialog) {
        // nop
    }


    /**
     * The session is cleared through the view model before moving to the login screen.
     */
    override fun onAuthError(from: AuthErrorDialog) {
        // ログアウトする
        viewModel.logout()
        moveToLogin()
    }

    /** オーバーライド：onCreate */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The factory is fetched from the app component here, before the lazy viewModel is first
        // read.
        viewModelFactory = applicationContext.appComponent.component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine_search)

        // The window uses the full width but only the height its content needs.
        window.setLayout(MATCH_PARENT, WRAP_CONTENT)


        // 初期設定
        binding.viewModel = viewModel
        // The lifecycle owner lets binding expressions in the layout observe the view model's
        // LiveData.
        binding.lifecycleOwner = this

        // 検索情報のセットアップ
        SearchHelper.setup(viewModel)

        // 検索リストの定義
        val adapter = MedicineSearchAdapter(viewModel)
        // The adapter reads from the view model directly and is redrawn in full whenever search
        // results arrive.
        binding.recyclerView.adapter = adapter


        /**
         * LiveDataのobserve: ローディング制御イベント
         */
        viewModel.loadingEvent.observeLiveData(this) { show ->
            if (show) showLoading(true) else hideLoading()
        }

        /**
         * LiveDataのobserve: 認証エラー
         */
        viewModel.duplicateEvent.observeLiveData(this) {
            // Loading is turned off before the auth error dialog appears, so no spinner is left
            // under it.
            Logger.log("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            viewModel.loadingEvent.value = false
            AuthErrorDialog.defaultValue.show(supportFragmentManager)
        }


        /**
         * LiveData: ローディングステート
         */
        viewModel.isLoading.observeLiveData(this) {
            // Each emission of isLoading finishes the activity, whatever the emitted value.
            this.finish()
        }

        /**
         * LiveData:お薬検索(APIエラー)
         */
        viewModel.errorMessage.observeLiveData(this) {
            val activity = this

            // ローディングを解除する
            viewModel.loadingEvent.value = false
            // An AlertMessageModel shows its message, or an empty string when null, with the error
            // button text; a String is shown as the message with the network error text as the
            // third argument; any other payload throws IllegalStateException.
            if (AlertMessageModel::class.java.isInstance(it)) {
                val msg = AlertMessageModel::class.java.cast(it)
                CmnErrorDialog.defaultValue.show(
                        activity.supportFragmentManager,
                        msg.message ?: "",
                        getString(R.string.dialog_error_button),
                        null)
            } else if (String::class.java.isInstance(it)) {
                CmnErrorDialog.defaultValue.show(
                        activity.supportFragmentManager,
                        String::class.java.cast(it),
                        getString(R.string.cmn_network_error_message),
                        null)
            } else {
                throw IllegalStateException("Illegal ArgumentError")
            }
        }


        /**
         * LiveData: お薬検索成功
         */
        viewModel.medicineSearchModel.observeLiveData(this) { model ->
            binding.medicineSearchCountText.setVisible(true)
            // The count text is always made visible, but the list is shown only when the total is
            // above zero, so zero results display the count with the list hidden.
            binding.recyclerView.setVisible(viewModel.getTotalCount() > 0)

            // "%,d" groups digits with the locale's separator, so a total of 12345 appears as
            // 12,345 in English locales.
            binding.medicineSearchCountText.text = getString(R.string.activity_medicine_search_count_text,
                    String.format("%,d", viewModel.getTotalCount()))

            // リストの再描画
            binding.recyclerView.adapter?.apply {
                // notifyDataSetChanged redraws every row, because the observer has no per-item
                // change information.
                notifyDataSetChanged()
            }
        }


        /**
         * LiveData: お薬選択
         */
        viewModel.medicineSearchResult.observeLiveData(this) { model ->
            // お薬検索情報のデータをIntentに設定して、画面を閉じる
            Intent().apply {
                // The selected model travels back under a fixed key, and result code 1001 is what
                // the caller receives before this screen finishes.
                putExtra("MEDICINE_SEARCH_SELECT_KEY", model)
            }.let {
                setResult(1001, it)
                finish()
            }
        }


        /**
         * 検索テキストの文字列変更イベント定義
         */
        binding.searchEditText.addTextChangedListener(SearchTextWatcher(this))
    }


    /**
     * 検索タイマー
     */
    inner class SearchTimerTask: TimerTask() {
        /**
         * run() executes on the Timer's background thread, so the search is handed to the
         * main-looper handler as a SearchRunnable for this activity.
         */
        override fun run() {
            handler.post(SearchRunnable(this@MedicineSearchActivity))
        }
    }
}
