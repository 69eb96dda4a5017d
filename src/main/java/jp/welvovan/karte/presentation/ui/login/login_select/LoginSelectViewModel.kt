/*
 * Gives the login screen a tracker use case for analytics events; the activity gets this view
 * model through the injected factory.
 */
package jp.welvovan.karte.presentation.ui.login.login_select

import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class LoginSelectViewModel @Inject constructor(
    val trackerUseCase: TrackerUseCase,
) : BaseViewModel(), TrackerContract.ViewModel
