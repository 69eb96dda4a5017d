/*
 * Runs the base class app check whenever the observing lifecycle starts, and exposes the tracker
 * use case that SplashActivity uses for analytics.
 */
package jp.welvovan.karte.presentation.ui.splash

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class SplashViewModel @Inject constructor(
    context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // SplashActivity registers this as a lifecycle observer, so the check runs again each time
        // the activity returns to the started state.
        appCheck(true)
    }
}
