/*
 * Exposes the injected tracker use case as a public property on a BaseViewModel that implements
 * TrackerContract.ViewModel, and declares nothing else.
 */
package jp.welvovan.karte.presentation.ui.login.pass_code_input

import javax.inject.Inject

import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class PassCodeInputViewModel @Inject constructor(
    val trackerUseCase: TrackerUseCase
) : BaseViewModel(), TrackerContract.ViewModel {
}
