/*
 * Runs the account withdrawal screen: it shows the explanatory text and a form link, and it drives
 * a confirm-code flow through dialogs and ViewModel events. The delete button opens
 * WithdrawalConfirmCodeDialog, which calls back onConfirmCode. Matching codes start
 * viewModel.withdraw(), and a mismatch sets reauthState, whose observer shows an error dialog.
 * Observers on the ViewModel's events toggle the progress UI and open the completion, auth-error,
 * common-error or unexpected-error dialog. The completion and auth-error dialogs call back here to
 * log out and go to login. viewModelFactory must be assigned before the lazy viewModel is first
 * read, so onCreate sets it before binding.
 */
package jp.welvovan.karte.presentation.ui.withdrawal

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.BackgroundColorSpan
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import jp.welvovan.karte.R
import databinding.ActivityWithdrawalBinding as WithdrawalBinding
import jp.welvovan.karte.presentation.ui.withdrawal.dialog.WithdrawConfirmCodeErrorDialog
import jp.welvovan.karte.presentation.ui.withdrawal.dialog.WithdrawUnexpectedErrorDialog
import di.AppComponentProvider
import jp.welvovan.karte.extensions.setOnSafeClickListener
import jp.welvovan.karte.extensions.subscribe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.withdrawal.dialog.WithdrawalCompleteDialog
import jp.welvovan.karte.presentation.ui.withdrawal.dialog.WithdrawalConfirmCodeDialog
import javax.inject.Inject
import util.Logger

/**
 * 退会画面
 */
class WithdrawalActivity : BaseActivity(),
    AuthErrorDialog.OnAuthErrorListener,
    CmnErrorDialog.OnCmnErrorListener,
    WithdrawalCompleteDialog.OnWithdrawCompleteListener,
    WithdrawalConfirmCodeDialog.OnWithdrawConfirmCodeListener
{

    companion object {

        const val REQUEST_CODE_UNUSED = 0

    }

    // Also assigned by hand in onCreate from the app component; reading viewModel before that
    // throws UninitializedPropertyAccessException.
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // Set in onCreate by DataBindingUtil; any use before onCreate is invalid.
    lateinit var binding: WithdrawalBinding

    /**
     * 画面のViewModelを遅延初期化
     */
    private val viewModel: WithdrawalViewModel by lazy { ViewModelProvider(this, viewModelFactory).get(WithdrawalViewModel::class.java) }

    // Order matters: factory, then binding (which creates the ViewModel), then toolbar, texts,
    // click listeners and observers.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelFactoryをインジェクションする
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()

        // Reading viewModel here triggers the lazy creation, and setting lifecycleOwner lets
        // LiveData expressions in the layout refresh.
        binding = DataBindingUtil.setContentView<WithdrawalBinding>(this, R.layout.activity_withdrawal).also {
            it.viewModel = viewModel
            it.lifecycleOwner = this
            bindViewModel(viewModel)
        }

        // Both the close icon and the navigation callback finish the screen without withdrawing.
        with(viewModel.toolbarState) {
            titleColor.set(ContextCompat.getColor(this@WithdrawalActivity, R.color.cmn_Texts_heading))
            navigationIcon.set(R.drawable.ic_close_blue_24dp)
            onNavigationClick = { finish() }
        }

        // 退会説明文をセット
        val spannableStringBuilder = SpannableStringBuilder().apply {
            append(getString(R.string.withdrawal_cancel_disclaimer_text_head))
            val color = ResourcesCompat.getColor(resources, R.color.cmn_Text_link, null)
            val highlightColor = BackgroundColorSpan(color)
            // Start offset is taken before appending; with a 10-character head the span covers
            // index 10 up to the new length, so only the middle string gets the link-colour
            // background.
            val start = length
            append(getString(R.string.withdrawal_cancel_disclaimer_text_orange))
            setSpan(highlightColor, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append(getString(R.string.withdrawal_cancel_disclaimer_text_tail))
        }
        // Wraps the builder in an immutable SpannedString for the TextView.
        binding.textviewDescription.text = SpannedString(spannableStringBuilder)

        // 退会申請フォームリンクの画像セット
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_open_in_browser_ocean_16dp, null)?.also {
            // Converts 16dp to pixels; at density 2.625 this gives 42 px square.
            val widthHeight = (resources.displayMetrics.density * 16).toInt()
            // An ImageSpan draws its drawable at these bounds, so without them the icon would have
            // zero size.
            it.setBounds(0, 0, widthHeight, widthHeight)
        }
        val spannableStringBuilderForLink = SpannableStringBuilder().apply {
            // When the drawable cannot be loaded, the link text is shown alone, with no leading
            // space.
            if (drawable != null) {
                val imageSpan = ImageSpan(drawable)
                val start = length
                // The single space is the character that the image span replaces.
                append(" ")
                setSpan(imageSpan, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            append(getString(R.string.withdrawal_link))
        }
        binding.textviewLink.text = SpannedString(spannableStringBuilderForLink)

        /**
         * リンク押下時のイベント
         *
         * 退会申請フォームをブラウザで開く
         */
        binding.textviewLink.setOnSafeClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/service/")))
        }

        /**
         * キャンセルボタン押下時のイベント
         *
         * 画面遷移する
         */
        binding.cancelBtn.setOnSafeClickListener {
            finish()
        }

        /**
         * 退会するボタン押下時のイベント
         *
         * 確認コード取得ダイアログ表示
         */
        binding.deleteBtn.setOnSafeClickListener {
            // An empty arguments bundle is attached and the tag identifies the dialog in the
            // fragment manager.
            WithdrawalConfirmCodeDialog().apply { arguments = Bundle() }.show(supportFragmentManager, "WithdrawConfirmCodeDialog")
        }

        /**
         * プログレス画面処理
         *
         * 親クラスの処理を呼ぶ
         */
        viewModel.loadingEvent.subscribe(this) {
            // Only true shows progress; false hides it.
            when (it) {
                true -> showProgress(true)
                else -> hideProgress()
            }
        }

        /**
         * 再入力アラートダイアログ
         */
        viewModel.reauthState.subscribe(this) {
            // Fires on every emission, whatever the value, so a code mismatch always reopens this
            // error dialog.
            WithdrawConfirmCodeErrorDialog().apply { arguments = Bundle() }.show(supportFragmentManager, "WithdrawConfirmCodeErrorDialog")
        }

        /**
         * 退会完了処理
         */
        viewModel.completedState.subscribe(this) {
            // Progress is hidden before each result dialog; the error and timeout observers below
            // do the same.
            viewModel.loadingEvent.value = false
            WithdrawalCompleteDialog().apply { arguments = Bundle() }.show(supportFragmentManager, "WithdrawCompleteDialog")
        }

        /**
         * 認証エラーのため/ログアウトしてログイン画面に遷移
         */
        viewModel.duplicateEvent.subscribe(this) {
            Logger.debug("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            viewModel.loadingEvent.value = false
            // The dialog's callback onAuthError then logs out and moves to login.
            AuthErrorDialog.AuthErrorDialogLauncher.show(supportFragmentManager)
        }

        /**
         * エラーダイアログ表示&エラーメッセージ表示
         */
        viewModel.errorMessage.subscribe(this) {
            viewModel.loadingEvent.value = false
            // A String is shown as is, an AlertMessageModel with a null message shows an empty
            // string, and any other type throws IllegalStateException.
            when (it) {
                is String -> CmnErrorDialog.CmnErrorDialogLauncher.show(
                    supportFragmentManager,
                    it,
                    getString(R.string.word_cancelButton),
                    null
                )
                is AlertMessageModel -> CmnErrorDialog.CmnErrorDialogLauncher.show(
                    supportFragmentManager,
                    it.message ?: "",
                    getString(R.string.word_cancelButton),
                    null
                )
                else -> throw IllegalStateException("Illegal ArgumentError".toString())
            }

        }

        /**
         * 退会処理の予期しないエラー時の処理
         */
        viewModel.timeoutEvent.subscribe(this) {
            viewModel.loadingEvent.value = false
            WithdrawUnexpectedErrorDialog().apply { arguments = Bundle() }.show(supportFragmentManager, "WithdrawUnexpectedErrorDialog")
        }

    }

    // Called from the auth-error dialog; logout runs before moving to the login screen.
    override fun onAuthError(from: AuthErrorDialog) {
        viewModel.logout()
        moveToLogin()
    }

    // Dismissing the common error dialog leaves the user on this screen.
    override fun onConfirm(from: CmnErrorDialog, tag: String?) {
    }

    override fun onCancel(from: CmnErrorDialog) {
    }

    /**
     * 確認コード入力 OKボタン押下
     */
    override fun onConfirmCode(from: WithdrawalConfirmCodeDialog, randomCode: String, confirmCode: String) {

        val viewModel = viewModel
        // Codes must match exactly: "4821" against "4821" starts withdrawal, while "4821" against
        // "4812" sets reauthState and shows the re-entry error dialog.
        when(randomCode == confirmCode) {
            true -> {
                viewModel.withdraw()
            }
            false -> { viewModel.reauthState.value = true }
        }

    }

    /**
     * 退会完了ダイアログのOKボタン押下
     */
    override fun onWithdrawComplete(from: WithdrawalCompleteDialog) {
        // After withdrawal completes, the session is logged out and login is shown, mirroring
        // onAuthError.
        viewModel.logout()
        moveToLogin()
    }

}
