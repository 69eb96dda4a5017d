/*
 * Adds nothing of its own; it pairs an injected TrackerUseCase with inherited behaviour, and
 * HelpWebViewActivity drives its toolbar state.
 */
package jp.welvovan.karte.presentation.ui.help

import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

public class HelpViewModel @Inject constructor(val trackerUseCase: TrackerUseCase) :
    BaseViewModel(), TrackerContract.ViewModel {
}
