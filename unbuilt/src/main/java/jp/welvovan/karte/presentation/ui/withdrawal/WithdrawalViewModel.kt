package jp.welvovan.karte.presentation.ui.withdrawal

import android.content.Context
import androidx.lifecycle.j_2
import androidx.lifecycle.viewModelScope
import com.google.android.play.core.assetpacks.t0_2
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

  val completedState: j_2<Boolean> = j_2()

  val reauthState: j_2<Boolean> = j_2()

  /**
   * 退会リクエストを送信
   */
  fun withdraw() {
    viewModelScope.launch {
      // When this check fails, no request is sent and no loading state is shown; the user gets the
      // unknown-message error instead.
      if (!t0_2.a(context)) {
        errorMessage.j(context.getString(R.string.unknown_message))
        return@launch
      }

      loadingEvent.j(true)

      // 退会リクエスト
      val result = apiCall { withdrawUseCase.requestWithdrawal() }
      // Loading is switched off before the result branch, so every returned result ends it.
      loadingEvent.j(false)

      // Failure goes to duplicateEvent rather than errorMessage; any other non-success,
      // non-timeout result gets the generic error text.
      when (result) {
        is Resource.Success -> completedState.j(true)
        is Resource.Failure -> duplicateEvent.j(true)
        is Resource.Timeout -> timeoutEvent.j(true)
        else -> errorMessage.j(context.getString(R.string.something_went_wrong))
      }
    }
  }
}
