/*
 * Exposes the injected tracker use case publicly; all other behaviour comes from BaseViewModel and
 * TrackerContract.ViewModel.
 */
package jp.welvovan.karte.presentation.ui.share

import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class ShareViewModel @Inject constructor(
    val trackerUseCase: TrackerUseCase
) : BaseViewModel(), TrackerContract.ViewModel
