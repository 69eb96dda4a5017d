/*
 * Sends one payment request for a set amount against a stored payment id and turns the outcome
 * into something the screen can observe. The caller must set paymentId and amount before the
 * button handler runs. A successful response is republished through paymentResult with its URL
 * rewritten to a payment-complete scheme URL. Failure, cancellation and any other result go to
 * duplicateEvent, retryEvent and errorMessage, which come from BaseCheckViewModel. The loading
 * flag is raised before the request and cleared before any outcome is handled.
 */
package jp.welvovan.karte.presentation.ui.payment

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import helper.FormatHelper
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.mypage.payment.PaymentUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.payment.PaymentRequestBodyModel
import jp.welvovan.karte.models.payment.PaymentResponseModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.SchemeValueType
import kotlin.properties.Delegates
import kotlinx.coroutines.launch

class InputPaymentAmountViewModel @Inject constructor(
    val context: Context,
    private val trackerUseCase: TrackerUseCase,
    private val paymentUseCase: PaymentUseCase,
    baseUseCase: BaseUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    val paymentResult = MutableLiveData<PaymentResponseModel>()

    var paymentId: String? = null
    /**
     * Delegates.notNull makes any read before assignment throw IllegalStateException, so amount
     * must be set before onClickPayThisPriceButton builds the request body.
     */
    var amount by Delegates.notNull<Int>()

    fun onClickPayThisPriceButton() {
        viewModelScope.launch {
            // With no payment id the coroutine ends quietly, with no loading indicator, no request
            // and no error shown.
            val id = paymentId ?: return@launch
            loadingEvent.value = true
            val result = apiCall {
                paymentUseCase.requestPayment(
                    id,
                    PaymentRequestBodyModel(amount)
                )
            }
            // Loading is cleared before branching, so every outcome, including the error ones,
            // hides the indicator.
            loadingEvent.value = false
            when (result) {
                is Resource.Success -> {
                    result.data?.let {
                        val completeUrl = FormatHelper.createSchemeUrl(
                            context,
                            it.url,
                            SchemeValueType.PaymentComplete
                        )
                        // Hand on the response with its URL replaced by the payment-complete one
                        completeUrl?.let { url ->
                            paymentResult.value = it.copy(url = url)
                        } ?: run {
                            // This branch runs when createSchemeUrl returns null, so there is no
                            // URL to hand on and a generic system error is shown instead.
                            errorMessage.value =
                                AlertMessageModel(null, context.getString(R.string.system_error), false)
                        }
                    } ?: run {
                        // This branch covers a Success that carries no data.
                        errorMessage.value =
                            AlertMessageModel(null, context.getString(R.string.system_error), false)
                    }
                }
                is Resource.Failure -> {
                    // Failure results are reported only through duplicateEvent, with no message
                    // set here.
                    duplicateEvent.value = true
                }
                is Resource.Cancelled -> {
                    retryEvent.value = Unit
                }
                else -> {
                    // Any Resource state not matched above falls back to the generic system error
                    // message.
                    errorMessage.value =
                        AlertMessageModel(null, context.getString(R.string.system_error), false)
                }
            }
        }
    }
}
