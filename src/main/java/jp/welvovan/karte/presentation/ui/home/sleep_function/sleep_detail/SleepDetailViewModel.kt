/*
 * Backs the sleep detail screen. sleepLiveData carries a loaded SleepModel, and navigation holds
 * toolbar state for data binding. deleteSleep runs in viewModelScope and posts an error message
 * when there is no network. Otherwise it raises loadingEvent and calls the use case through
 * apiCall. It routes the Resource result to sleepLiveData, errorMessage or duplicateEvent, then
 * lowers loadingEvent.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail

import android.content.Context

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import jp.welvovan.karte.utils.NetworkUtils

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_detail.SleepDetailUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.sleep.SleepModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

import kotlinx.coroutines.launch

class SleepDetailViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
    private val sleepDetailUseCase: SleepDetailUseCase,
) : BaseCheckViewModel(context, baseUseCase),
    TrackerContract.ViewModel {

    // MARK: 睡眠記録
    val sleepLiveData: MutableLiveData<SleepModel> = MutableLiveData<SleepModel>()

    /** The toolbar: its colour, icons, title and what the icons do. */
    val navigation = Navigation()

    /**
     * Setting an observable field updates the bound views; both click lambdas start as null, so
     * callers must check them before invoking.
     */
    class Navigation {
        val backgroundColor = ObservableInt()
        val leftIcon = ObservableInt()
        val rightIcon = ObservableInt()
        val titleText = ObservableField<String>()
        var onLeftClick: (() -> Unit)? = null
        var onRightClick: (() -> Unit)? = null
    }

    // MARK: 削除

    /**
     * 削除
     */
    fun deleteSleep(id: String, recordDate: String) {
        // Launched in viewModelScope, so the work is cancelled when the view model is cleared.
        viewModelScope.launch {
            // NOTE: 通信エラー
            if (!NetworkUtils.isNetworkConnect(context)) {
                // With no connection the loading flag is never raised and the use case is not
                // called.
                errorMessage.setValue(
                    AlertMessageModel(
                        null, context.getString(R.string.home_danger_protest_error_connect_message),
                        false
                    )
                )
            } else {
                loadingEvent.setValue(true)

                val result = apiCall {
                    sleepDetailUseCase.getSleepDetail(id, recordDate)
                }

                when (result) {
                    is Resource.Success -> {
                        val sleep = result.data
                        // A Success carrying null data gets the same record error message as any
                        // result that is neither Success nor Failure.
                        if (sleep != null) {
                            sleepLiveData.setValue(sleep)
                        } else {
                            errorMessage.setValue(
                                AlertMessageModel(
                                    null,
                                    context.getString(R.string.home_danger_protest_error_record_message),
                                    false
                                )
                            )
                        }
                    }
                    is Resource.Failure -> {
                        // A Failure raises duplicateEvent instead of posting an error message.
                        duplicateEvent.setValue(true)
                    }
                    else -> {
                        errorMessage.setValue(
                            AlertMessageModel(
                                null,
                                context.getString(R.string.home_danger_protest_error_record_message),
                                false
                            )
                        )
                    }
                }

                // Runs after whichever branch handled the result, so the loading flag is lowered
                // once for each call that raised it.
                loadingEvent.setValue(false)
            }
        }
    }
}
