/*
 * Passes the context and baseUseCase to BaseCheckViewModel and exposes trackerUseCase publicly;
 * MallFragment calls it directly to log link events from the web page.
 */
package jp.welvovan.karte.presentation.ui.mall

import android.content.Context

import javax.inject.Inject

import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class MallViewModel @Inject constructor(
    context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(
    context,
    baseUseCase
),
    TrackerContract.ViewModel {
}
