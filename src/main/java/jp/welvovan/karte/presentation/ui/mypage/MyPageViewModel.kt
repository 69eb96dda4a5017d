/*
 * Drives the payment parts of the my-page screen. Each request method launches a coroutine in
 * viewModelScope, wraps a PaymentUseCase call in apiCall and maps the Resource result onto
 * LiveData. Results with data go to paymentHistories, paynow or paymentDone. Other outcomes go to
 * the errorMessage, retryEvent and duplicateEvent events that come from BaseViewModel. Screen
 * tracking is passed straight to TrackerUseCase.
 */
package jp.welvovan.karte.presentation.ui.mypage

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.PaymentStatus
import jp.welvovan.karte.domain.usecase.mypage.payment.PaymentUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.payment.PaymentHistoryModel
import jp.welvovan.karte.models.payment.PaynowModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.SchemeValueType
import helper.FormatHelper
import kotlinx.coroutines.launch

class MyPageViewModel @Inject constructor(
    val tracker: TrackerUseCase,
    val payment: PaymentUseCase,
) : BaseViewModel(), TrackerContract.ViewModel {
    /**
     * Holds only successful payments; it is set by getPaymentHistory and keeps its old value when
     * that call does not succeed.
     */
    val paymentHistories = MutableLiveData<List<PaymentHistoryModel>>()

    val paynow = MutableLiveData<PaynowModel>()
    /**
     * Emitted with Unit once the payment status call returns data; the data itself is not stored.
     */
    val paymentDone = MutableLiveData<Unit>()

    fun track(activity: Activity, type: Any) {
        tracker.onActivityStarted(activity, type)
    }

    fun getPaymentAllHistories(context: Context) {
        viewModelScope.launch {
            // Loading is switched off before the result is examined, so the indicator hides on
            // every outcome, errors included.
            loadingEvent.setValue(true)
            val result = apiCall { payment.getPaymentStatus() }
            loadingEvent.setValue(false)
            // Cancelled asks for a retry and Failure raises the duplicate event; any other result
            // shows a general server error alert with isFinish false, so the screen stays open.
            when (result) {
                is Resource.Success -> result.data?.let {
                    paymentDone.setValue(Unit)
                } ?: run { errorMessage.setValue(context.getString(R.string.alert_server_error_common)) }
                is Resource.Cancelled -> retryEvent.setValue(Unit)
                is Resource.Failure -> duplicateEvent.setValue(true)
                else -> errorMessage.setValue(
                    AlertMessageModel(
                        title = null,
                        message = context.getString(R.string.alert_server_error_common),
                        isFinish = false,
                    )
                )
            }
        }
    }

    fun getPaymentHistory() {
        viewModelScope.launch {
            // No loading indicator is shown here, and any non-success result is dropped without an
            // error message.
            val result = apiCall { payment.getPaymentStatus() }

            if (result is Resource.Success) {
                result.data?.let { model ->
                    model.data?.let { list ->
                        // Only successful payments are shown in the history.
                        val allPayments = list.filter { it.status == PaymentStatus.Success.value }
                        // Example: if two of three entries match PaymentStatus.Success.value, a
                        // two-item list is published; null data at either level leaves the value
                        // untouched.
                        paymentHistories.setValue(allPayments)
                    }
                }
            }
        }
    }

    fun requestCardInfoEdit(context: Context) {
        viewModelScope.launch {
            loadingEvent.setValue(true)
            val result = apiCall { payment.getPaymentMethods() }
            loadingEvent.setValue(false)
            when (result) {
                is Resource.Success -> result.data?.let { model ->
                    val url = FormatHelper.createSchemeUrl(context, model.url, SchemeValueType.CreditUpdate)
                    // A null from createSchemeUrl means no credit update URL could be built, and
                    // the user gets the common server error instead of a paynow emission.
                    if (url != null) {
                        // Only the url is replaced in a copy of the returned model, so its other
                        // fields reach observers unchanged.
                        paynow.setValue(model.copy(url = url))
                    } else {
                        errorMessage.setValue(context.getString(R.string.alert_server_error_common))
                    }
                } ?: run { errorMessage.setValue(context.getString(R.string.alert_server_error_common)) }
                is Resource.Cancelled -> retryEvent.setValue(Unit)
                is Resource.Failure -> duplicateEvent.setValue(true)
                else -> errorMessage.setValue(
                    AlertMessageModel(
                        title = null,
                        message = context.getString(R.string.alert_server_error_common),
                        isFinish = false,
                    )
                )
            }
        }
    }
}
