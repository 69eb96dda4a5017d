package jp.welvovan.karte.presentation.ui.login.new_register

import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

/**
 * 新アカウント登録時のviewModel
 */
class NewRegisterViewModel @Inject constructor(
    val trackerUseCase: TrackerUseCase
) : BaseViewModel(), TrackerContract.ViewModel
