/*
 * Holds the close and delete-dialog events that the viewer activity observes. It also hands out
 * the injected tracker so that the activity can log screens and button taps.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.viewer

import androidx.lifecycle.MutableLiveData

import javax.inject.Inject

import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class PrescriptionPictureViewerViewModel @Inject constructor(
        private val tracker: TrackerUseCase) : BaseViewModel(), TrackerContract.ViewModel {

    // event

    /** 閉じるボタン */
    val closeEvent = MutableLiveData<Boolean>()

    /** 削除ボタン */
    val deleteDialogEvent = MutableLiveData<Boolean>()

    /**
     * The activity uses this both for screen tracking on resume and for the close-button event.
     */
    fun getTrackerUseCase(): TrackerUseCase {
        return tracker
    }
}
