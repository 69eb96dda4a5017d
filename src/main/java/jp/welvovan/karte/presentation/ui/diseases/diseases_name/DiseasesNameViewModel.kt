/*
 * Holds the disease-name screen's bindable state and exposes the toolbar state that the activity
 * configures.
 */
package jp.welvovan.karte.presentation.ui.diseases.diseases_name

import android.content.Context
import androidx.lifecycle.MutableLiveData
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import javax.inject.Inject

class DiseasesNameViewModel @Inject constructor(
    context: Context,
    private val trackerUseCase: TrackerUseCase,
) : BaseViewModel(), TrackerContract.ViewModel {
    /**
     * Has no initial value, so it holds null until something posts to it.
     */
    val isDiseasesButtonEnabled = MutableLiveData<Boolean>()

    /**
     * Re-reads the inherited toolbarState on each access rather than storing its own copy.
     */
    val toolbar get() = toolbarState
}
