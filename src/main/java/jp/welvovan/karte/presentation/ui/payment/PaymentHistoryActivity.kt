/*
 * Shows the user's payment histories one year at a time. onCreate must assign viewModelFactory
 * before the lazy viewModel is first touched. It then binds the layout, registers the view model
 * as a lifecycle observer, sets up the toolbar and subscribes to the view model's LiveData. Each
 * change to currentYear updates the year label and the prev/next buttons, then posts that year's
 * entries into histories, which rebuilds the list. Loading starts only after all of this is wired.
 */
package jp.welvovan.karte.presentation.ui.payment

import android.app.AlertDialog
import android.os.Bundle
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity

import util.CancelClickListener
import util.CmnDialogHelper
import util.DialogPositiveListener

import di.AppComponentProvider

import databinding.ActivityPaymentHistoryBinding as PaymentHistoryBinding

class PaymentHistoryActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Reads the lateinit viewModelFactory on first access, so it must not be touched before
     * onCreate assigns the factory.
     */
    private val viewModel: PaymentHistoryViewModel by lazy {
        ViewModelProvider(
            this,
            viewModelFactory,
        ).get(PaymentHistoryViewModel::class.java)
    }

    private lateinit var binding: PaymentHistoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before binding.setViewModel below, because that call is the lazy viewModel's
        // first access. Moving this assignment later would make that access throw.
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_payment_history)
        binding.setViewModel(viewModel)
        // Setting a lifecycle owner lets binding expressions observe the view model's LiveData.
        binding.lifecycleOwner = this

        lifecycle.addObserver(viewModel)

        viewModel.toolbarState.run {
            navigationIcon.set(R.drawable.ic_back)
            title.set(getString(R.string.payment_history_title))
            onNavigationClick = { finish() }
        }

        observe(viewModel.loadingEvent, this) {
            if (it) {
                showProgress(true)
            } else {
                hideProgress()
            }
        }

        observe(viewModel.histories, this) {
            // Each emission creates a fresh adapter over the whole list rather than updating the
            // existing one.
            binding.recyclerView.setAdapter(PaymentHistoryAdapter(applicationContext, it))
        }

        observe(viewModel.currentYear, this) {
            // For example, 2023 is shown as "2023年".
            binding.yearText.text = "${it}年"
            // Year navigation buttons are only shown when an earlier / later year has histories
            binding.previousYearButton.visibility =
                if (viewModel.historiesByYear.keys.any { year -> year.toInt() < it }) View.VISIBLE else View.INVISIBLE
            // With keys "2022" and "2024" and current year 2024, only the previous button is
            // visible. INVISIBLE keeps the button's layout space, so the year label does not
            // shift.
            binding.nextYearButton.visibility =
                if (viewModel.historiesByYear.keys.any { year -> year.toInt() > it }) View.VISIBLE else View.INVISIBLE

            // historiesByYear is keyed by year strings, so 2023 looks up "2023"; a year with no entry
            // shows an empty list. Posting histories here rebuilds the list adapter.
            viewModel.histories.value = viewModel.historiesByYear[viewModel.currentYear.value.toString()].orEmpty()
        }

        observe(viewModel.retryEvent, this) {
            val message: String = getString(R.string.dialog_payment_maintenance_message)
            // Only a positive answer closes the screen; dismissing the dialog any other way leaves
            // it open.
            CmnDialogHelper.showMessageDialog(this, R.string.dialog_payment_maintenance_title, message) { isPositive, _ ->
                if (isPositive) finish()
            }
        }

        observe(viewModel.errorMessage, this) { outPut ->
            when (outPut) {
                is AlertMessageModel -> {
                    // A no-op callback, so both OK and cancel just close the alert without further
                    // action.
                    val callback: (Boolean, Boolean, Boolean) -> Unit = { _, _, _ -> }
                    AlertDialog.Builder(this)
                        .setMessage(outPut.message.orEmpty())
                        .setPositiveButton(R.string.ok, DialogPositiveListener(callback))
                        .setOnCancelListener(CancelClickListener(callback))
                        .show()
                }
                else -> error("Illegal ArgumentError")
            }
        }

        // Runs after every observer above is registered, so the loading, histories and year
        // changes it triggers are all handled.
        viewModel.getAllHistories()
    }
}
