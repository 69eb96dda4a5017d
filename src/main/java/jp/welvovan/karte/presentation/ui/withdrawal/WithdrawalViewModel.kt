/*
 * Sends the account withdrawal request and reports the outcome through LiveData that the screen
 * observes. withdraw first checks connectivity, then shows loading around the base class's apiCall
 * wrapper, and maps the returned Resource to one signal: completedState, duplicateEvent,
 * timeoutEvent or errorMessage.
 */
package jp.welvovan.karte.presentation.ui.withdrawal

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.welvovan.karte.utils.NetworkUtils
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.domain.usecase.withdrawal.WithdrawalUseCase
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch

class WithdrawalViewModel @Inject constructor(
  private val context: Context,
  baseUseCase: BaseUseCase,
  private val trackerUseCase: TrackerUseCase,
  private val withdrawUseCase: WithdrawalUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

  /**
   * Set to true only when the withdrawal request returns Resource.Success.
   */
  val completedState: MutableLiveData<Boolean> = MutableLiveData()

  val reauthState: MutableLiveData<Boolean> = MutableLiveData()

  /**
   * 退会リクエストを送信
   */
  fun withdraw() {
    // Runs in viewModelScope, so the request is cancelled if the ViewModel is cleared.
    viewModelScope.launch {
      // When offline it returns before loading is shown, so no spinner is left on screen.
      if (!NetworkUtils.isNetworkConnect(context)) {
        errorMessage.setValue(context.getString(R.string.unknown_message))
        return@launch
      }

      loadingEvent.setValue(true)

      // 退会リクエスト
      val result = apiCall { withdrawUseCase.requestWithdrawal() }
      // Loading is cleared before branching, so every outcome hides it, errors included.
      loadingEvent.setValue(false)

      // Failure goes to duplicateEvent rather than errorMessage, and any other Resource variant
      // gets the generic message.
      when (result) {
        is Resource.Success -> completedState.setValue(true)
        is Resource.Failure -> duplicateEvent.setValue(true)
        is Resource.Timeout -> timeoutEvent.setValue(true)
        else -> errorMessage.setValue(context.getString(R.string.something_went_wrong))
      }
    }
  }
}
