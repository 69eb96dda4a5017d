/*
 * Lets the user enter a payment amount and reacts to the view model's LiveData events with a
 * progress indicator, dialogs and logout. onCreate gets the factory from the app component, binds
 * the layout, configures the toolbar, subscribes to the loading, payment result, auth error, error
 * message and maintenance events, and then copies the partner id and institution name from the
 * Intent. Amount input passes through AmountTextWatcher and a CommaTextWatcher. The
 * CommaTextWatcher's callback, onTextFormatted, writes the formatted text back without
 * re-triggering itself. An auth error shows AuthErrorDialog, and its onAuthError callback logs out
 * and moves to the login screen.
 */
package jp.welvovan.karte.presentation.ui.payment

import android.app.AlertDialog
import android.os.Bundle
import android.text.SpannableStringBuilder
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import di.AppComponentProvider
import databinding.ActivityInputPaymentAmountBinding
import util.CancelClickListener
import util.CmnDialogHelper
import util.DialogPositiveListener
import util.Logger
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observeLiveData
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.utils.CommaTextWatcher

/**
 * 決済処理を行う金額を入力する画面
 */
class InputPaymentAmountActivity : BaseActivity(), CommaTextWatcher.Callback,
    AuthErrorDialog.OnAuthErrorListener {

    /**
     * Assigned in onCreate from the app component. It must be set before viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created lazily with viewModelFactory. The first access is binding.viewModel in onCreate, so
     * it must come after the factory is assigned, otherwise reading the lateinit property throws.
     */
    val viewModel: InputPaymentAmountViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(InputPaymentAmountViewModel::class.java)
    }

    private lateinit var binding: ActivityInputPaymentAmountBinding

    /**
     * Receives this activity as its callback, so formatted text comes back through
     * onTextFormatted.
     */
    private val commaWatcher = CommaTextWatcher(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = AppComponentProvider.from(applicationContext).component
        // Must run before the binding.viewModel assignment below, which triggers the lazy
        // viewModel and reads this factory.
        viewModelFactory = component.viewModelFactory.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_input_payment_amount)
        binding.viewModel = viewModel
        // Lets LiveData expressions in the layout update with this activity's lifecycle.
        binding.lifecycleOwner = this

        viewModel.apply {
            // Inside apply, this refers to the view model, so the view model is registered as a
            // lifecycle observer.
            lifecycle.addObserver(this)

            toolbarState.apply {
                navigationIcon.set(R.drawable.ic_qa_editshold_back)
                title.set(getString(R.string.payment_service_activity_title))
                onNavigationClick = {
                    finish()
                }
            }

            // A value of true shows the progress indicator and false hides it. The auth error
            // handler also writes false here to stop loading.
            loadingEvent.observeLiveData(this@InputPaymentAmountActivity) {
                if (it) {
                    showProgress(true)
                } else {
                    hideProgress()
                }
            }

            paymentResult.observeLiveData(this@InputPaymentAmountActivity) {
                // Shows a confirmation with the result's url and a move-to-browser button. The
                // callback passed here does nothing.
                CmnDialogHelper.showConfirmDialog(
                    this@InputPaymentAmountActivity,
                    it.url,
                    getString(R.string.payment_dialog_title),
                    getString(R.string.payment_dialog_message),
                    R.string.payment_move_to_browser,
                    R.string.cancel
                ) { _, _ ->
                    // do nothing.
                }
            }

            duplicateEvent.observeLiveData(this@InputPaymentAmountActivity) {
                // 認証エラー時はローディングを止めて認証エラーダイアログを表示する
                Logger.log("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                // Writing false on the main thread dispatches to the loadingEvent observer above,
                // which hides the progress indicator before the auth error dialog appears.
                loadingEvent.value = false
                AuthErrorDialog.show(supportFragmentManager)
            }

            errorMessage.observeLiveData(this@InputPaymentAmountActivity) {
                // Only AlertMessageModel values are accepted. A null message is shown as empty
                // text, and any other type throws IllegalStateException.
                if (it is AlertMessageModel) {
                    val message = it.message ?: ""
                    showErrorDialog(message)
                } else {
                    throw IllegalStateException("Illegal ArgumentError".toString())
                }
            }

            // Shows the payment maintenance message, and its callback does nothing further.
            retryEvent.observeLiveData(this@InputPaymentAmountActivity) {
                CmnDialogHelper.showMessageDialog(
                    this@InputPaymentAmountActivity,
                    R.string.dialog_payment_maintenance_title,
                    getString(R.string.dialog_payment_maintenance_message)
                ) { _, _ ->
                    // do nothing.
                }
            }
        }


        val partnerId = intent.getStringExtra("partner_id")
        // paymentId is overwritten only when the Intent carries partner_id. Otherwise the view
        // model keeps its own value.
        if (partnerId != null) {
            viewModel.paymentId = partnerId
        }

        val institutionName = intent.getStringExtra("institution_name")
        // View
        binding.institutionName.setText(institutionName)
        // AmountTextWatcher is added first and stays attached, so it also sees the text that
        // onTextFormatted writes back. Only commaWatcher is detached during that write.
        binding.amountEditText.addTextChangedListener(AmountTextWatcher(this))
        binding.amountEditText.addTextChangedListener(commaWatcher)
    }

    override fun onAuthError(from: AuthErrorDialog) {
        // The view model logs out before the activity moves to the login screen.
        viewModel.logout()
        moveToLogin()
    }

    override fun onTextFormatted(newText: String) {
        binding.amountEditText.apply {
            // 再帰的にListenerを呼び出さない為、removeする
            removeTextChangedListener(commaWatcher)
            setText(SpannableStringBuilder(newText))
            // Puts the cursor after the last character, so a new text of "12,000" puts it at 6 and
            // typing continues at the end.
            setSelection(text.length)
            // Re-added after the write so that later user edits are formatted again.
            addTextChangedListener(commaWatcher)
        }

    }

    private fun showErrorDialog(message: String) {
        // One no-op callback is passed to both the OK listener and the cancel listener.
        val callback = { _: Boolean, _: Boolean, _: Boolean -> }
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(
                R.string.button_ok,
                DialogPositiveListener(callback)
            )
            .setOnCancelListener(
                CancelClickListener(callback)
            )
            .show()
    }

}
