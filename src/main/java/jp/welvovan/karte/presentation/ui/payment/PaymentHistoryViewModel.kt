/*
 * Loads the user's payment records, keeps only the successful ones, groups them by year and
 * publishes the current year so the screen can choose which group to show. getAllHistories runs in
 * viewModelScope and turns loadingEvent on for the duration of the request. It then maps each
 * Resource outcome onto the error, duplicate or retry events inherited from BaseCheckViewModel.
 */
package jp.welvovan.karte.presentation.ui.payment

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.PaymentStatus
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.mypage.payment.PaymentUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.payment.PaymentHistoryModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch

class PaymentHistoryViewModel @Inject constructor(
    private val context: Context,
    private val tracker: TrackerUseCase,
    private val payment: PaymentUseCase,
    baseUseCase: BaseUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /**
     * Keys are the first four characters of each record's date, so every record whose date starts
     * with the same four digits shares one list. The whole map is replaced on each successful
     * load.
     */
    var historiesByYear: Map<String, List<PaymentHistoryModel>> =  mapOf()
        private set
    val histories: MutableLiveData<List<PaymentHistoryModel>> = MutableLiveData()

    /**
     * Set only after historiesByYear is replaced, so an observer of this value reads the new
     * grouping.
     */
    val currentYear = MutableLiveData<Int>()

    fun getAllHistories() {
        viewModelScope.launch {

            loadingEvent.value = true

            val errorMessage: String = context.getString(R.string.alert_unexpected_error)

            val res = apiCall(call = { payment.getPaymentStatus() })

            loadingEvent.value = false

            when (res) {
                is Resource.Success -> {
                    // A null body or a null list shows the generic alert and ends the coroutine,
                    // leaving the previous grouping in place.
                    res.data ?: run { this@PaymentHistoryViewModel.errorMessage.value = AlertMessageModel(null, errorMessage, false); return@launch }

                    val resData = res.data.data ?: run { this@PaymentHistoryViewModel.errorMessage.value = AlertMessageModel(null, errorMessage, false); return@launch }

                    // Records whose status differs from PaymentStatus.Success.value never appear
                    // under any year.
                    val filteredHistories =  resData.filter { it.status == PaymentStatus.Success.value }

                    // the first four characters of the date are the year
                    this@PaymentHistoryViewModel.historiesByYear = filteredHistories.groupBy { it.date().substring(0, 4)  }

                    // Formats the device clock's year as four digits in the default locale, which
                    // toInt below parses into the number observers receive.
                    val nowYear = try {
                        @SuppressLint("SimpleDateFormat")
                        val sdf = SimpleDateFormat("yyyy", Locale.getDefault())

                        sdf.format(Date())
                    }catch (e: Exception) {
                        throw RuntimeException("a bad date:")
                    }
                    this@PaymentHistoryViewModel.currentYear.value = nowYear.toInt()
                }
                is Resource.Failure -> {
                    duplicateEvent.value = true
                }
                is Resource.Cancelled -> {
                    retryEvent.value = Unit
                }
                else -> this@PaymentHistoryViewModel.errorMessage.value = AlertMessageModel(null, errorMessage, false)
            }
        }
    }
}
