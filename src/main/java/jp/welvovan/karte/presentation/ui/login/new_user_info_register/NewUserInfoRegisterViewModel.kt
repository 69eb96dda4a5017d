/*
 * Holds the tracker and auth use cases as public properties on a BaseViewModel that implements
 * TrackerContract.ViewModel, and adds no behavior of its own.
 */
package jp.welvovan.karte.presentation.ui.login.new_user_info_register

import javax.inject.Inject

import jp.welvovan.karte.domain.usecase.auth.AuthUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class NewUserInfoRegisterViewModel @Inject constructor(
    val trackerUseCase: TrackerUseCase,
    val authUseCase: AuthUseCase
) : BaseViewModel(), TrackerContract.ViewModel {

}
