package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail

import android.content.Context

import androidx.lifecycle.j_2
import androidx.lifecycle.viewModelScope

import com.google.android.play.core.assetpacks.t0_2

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
    private val trackerUseCase: TrackerUseCase,
    private val sleepDetailUseCase: SleepDetailUseCase,
) : BaseCheckViewModel(context, baseUseCase),
    TrackerContract.ViewModel {

    // MARK: 睡眠記録
    val sleepLiveData: j_2<SleepModel> = j_2<SleepModel>()

    // MARK: 削除

    /**
     * 削除
     */
    fun deleteSleep(id: String, recordDate: String) {
        viewModelScope.launch {
            // NOTE: 通信エラー
            if (!t0_2.a(context)) {
                errorMessage.j(
                    AlertMessageModel(
                        null, context.getString(R.string.home_danger_protest_error_connect_message),
                        false
                    )
                )
            } else {
                // Set before the request and cleared after every result branch below.
                loadingEvent.j(true)

                val result = apiCall {
                    sleepDetailUseCase.getSleepDetail(id, recordDate)
                }

                when (result) {
                    is Resource.Success -> {
                        val sleep = result.data
                        // A success without data gets the same record error message as an unknown
                        // result.
                        if (sleep != null) {
                            sleepLiveData.j(sleep)
                        } else {
                            errorMessage.j(
                                AlertMessageModel(
                                    null,
                                    context.getString(R.string.home_danger_protest_error_record_message),
                                    false
                                )
                            )
                        }
                    }
                    is Resource.Failure -> {
                        // A failure raises duplicateEvent instead of an error message.
                        duplicateEvent.j(true)
                    }
                    else -> {
                        errorMessage.j(
                            AlertMessageModel(
                                null,
                                context.getString(R.string.home_danger_protest_error_record_message),
                                false
                            )
                        )
                    }
                }

                loadingEvent.j(false)
            }
        }
    }
}
