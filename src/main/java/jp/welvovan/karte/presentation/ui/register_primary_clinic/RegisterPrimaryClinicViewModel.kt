/*
 * Keeps the injected tracker public so the activity can send events, and forwards screen tracking
 * to it.
 */
package jp.welvovan.karte.presentation.ui.register_primary_clinic

import android.app.Activity
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class RegisterPrimaryClinicViewModel @Inject constructor(
        trackerUseCase: TrackerUseCase
) : BaseViewModel(), TrackerContract.ViewModel {
    val tracker: TrackerUseCase = trackerUseCase

    /**
     * type is passed through as Any, unchecked here.
     */
    fun trackScreen(activity: Activity, type: Any) {
        tracker.trackScreen(activity, type)
    }
}
