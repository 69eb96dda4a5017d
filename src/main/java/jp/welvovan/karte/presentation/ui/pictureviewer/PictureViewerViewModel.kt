/*
 * Gives the picture viewer its screen tracker, plus a close signal that the activity observes in
 * order to finish itself.
 */
package jp.welvovan.karte.presentation.ui.pictureviewer

import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class PictureViewerViewModel @Inject constructor(private val trackerUseCase: TrackerUseCase) :
    BaseViewModel(), TrackerContract.ViewModel {

    fun getTrackerUseCase(): TrackerUseCase {
        return trackerUseCase
    }

    /**
     * The activity finishes whenever this emits through observeEvent.
     */
    val closeEvent = MutableLiveData<Boolean>()
}
