package jp.welvovan.karte.presentation.ui.login.login_top

import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

/**
 * LoginTopViewModel
 */
class LoginTopViewModel @Inject constructor(val trackerUseCase : TrackerUseCase) : BaseViewModel(),
    TrackerContract.ViewModel {
}
