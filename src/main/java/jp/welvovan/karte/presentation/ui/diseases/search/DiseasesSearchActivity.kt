/*
 * Lets the user type a keyword, waits one second after the last edit, then asks
 * DiseasesSearchViewModel to search and shows the result count and list. onCreate wires the
 * binding, the adapter and the LiveData observers. Each text change cancels the pending Timer and
 * schedules a new ActivityPostTask, which hops to the main thread before calling searchDiseases.
 * Loading, duplicate and error events toggle the progress indicator or open dialogs. Picking a
 * result returns its name and category codes with result code 100 and closes the screen.
 */
package jp.welvovan.karte.presentation.ui.diseases.search

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.extensions.subscribe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import util.Logger
import di.AppComponentProvider
import databinding.ActivityDiseasesSearchBinding as DiseasesSearchBinding
import jp.welvovan.karte.presentation.ui.diseases.diseases_name.ScreenTracker

class DiseasesSearchActivity : BaseActivity(), AuthErrorDialog.OnAuthErrorListener, CmnErrorDialog.OnCmnErrorListener {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created on first access, which must come after onCreate assigns viewModelFactory; touching
     * it earlier throws UninitializedPropertyAccessException.
     */
    private val viewModel: DiseasesSearchViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(DiseasesSearchViewModel::class.java)
    }

    /**
     * Holds the one pending debounced search, and is replaced on every text change.
     */
    private var timer: Timer? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private var timerTask: ActivityPostTask? = null
    inner class ActivityPostTask : TimerTask() {
        /**
         * Timer runs this on its own background thread, so the work is posted to the main looper;
         * searchDiseases sets LiveData values, and the view text must be read on the main thread.
         * The text is read when the task runs, so the latest input is searched.
         */
        override fun run() {
            mainHandler.post {
                viewModel.searchDiseases(binding.searchText.text.toString())
            }
        }
    }

    lateinit var binding: DiseasesSearchBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelFactory = AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_diseases_search)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        binding.setViewModel(viewModel)
        // Needed so the layout's binding expressions observe the view model's LiveData.
        binding.setLifecycleOwner(this)
        ScreenTracker.track(viewModel)

        val adapter = DiseasesSearchAdapter(this, viewModel)
        binding.recyclerView.let {
            it.setAdapter(adapter)
        }

        viewModel.loadingEvent.let {
            it.subscribe(this) {
                if (it) {
                    showProgress(true)
                }
                else {
                    hideProgress()
                }
            }
        }

        viewModel.duplicateEvent.let {
            it.subscribe(this) {
                Logger.debug("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                // Clears the progress indicator before the dialog covers the screen.
                viewModel.loadingEvent.value = false
                AuthErrorDialog.AuthErrorDialogLauncher.show(supportFragmentManager)
            }
        }

        viewModel.loading.let {
            it.subscribe(this) { finish() }
        }

        // Expects either a String or an AlertMessageModel. Any other type throws
        // IllegalStateException, and a null message is shown as an empty string.
        viewModel.errorMessage.let {
            it.subscribe(this) {
                viewModel.loadingEvent.value = false
                when (it) {
                    is String -> {
                        CmnErrorDialog.CmnErrorDialogLauncher.show(
                                supportFragmentManager,
                                it as String,
                                getString(2131820754),
                                null
                        )
                    }
                    is AlertMessageModel -> {
                        CmnErrorDialog.CmnErrorDialogLauncher.show(
                                supportFragmentManager,
                            it.message ?: "",
                                getString(2131820760),
                                null
                        )
                    }
                    else -> {
                        throw(IllegalStateException("Illegal ArgumentError"))
                    }
                }
            }
        }

        viewModel.searchResults.let {
            it.subscribe(this@DiseasesSearchActivity) {
                binding.diseasesSearchCountText.setVisible(true)
                // The count text is always shown after a search, but the list is hidden when there
                // are zero results. For example, 1234 results are formatted as "1,234".
                binding.recyclerView.setVisible(viewModel.getSearchResultCount() > 0)
                binding.diseasesSearchCountText.let { hint ->
                    hint.text= getString(R.string.diseases_maching_search_result, "%,d".format(viewModel.getSearchResultCount()))
                }
                (binding.recyclerView.adapter)?.notifyDataSetChanged()
            }
        }

        viewModel.selectedDisease.let {
            it.subscribe(this@DiseasesSearchActivity) {
                val intent = Intent()
                intent.putExtra("DISEASES_LEVEL_SELECT_NAME_KEY", it.name)
                intent.putExtra("DISEASES_LEVEL3_CATEGORY_CODE_KEY", it.diseaseLevel3CategoryCode)
                // An empty level 4 code is stored as null, so the caller cannot tell it apart from
                // a missing one.
                intent.putExtra("DISEASES_LEVEL4_CATEGORY_CODE_KEY", it.diseaseLevel4CategoryCode.takeIf { code ->
                    code.isNotEmpty()
                })
                setResult(100, intent)
                finish()
            }
        }

        binding.searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Cancelling both the task and the timer means only the last edit fires. For
                // example, typing three characters within a second gives one search for the full
                // text, 1000 ms after the final keystroke.
                timerTask?.cancel()
                timer?.cancel()

                timer = Timer()
                timerTask = ActivityPostTask()
                timerTask?.let { timer?.schedule(it, 1000) }
            }
        })
    }

    override fun onConfirm(from: CmnErrorDialog, tag: String?) {
    }

    override fun onCancel(from: CmnErrorDialog) {
    }

    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out first, so the login screen starts without the old session.
        viewModel.logout()
        moveToLogin()
    }

}
