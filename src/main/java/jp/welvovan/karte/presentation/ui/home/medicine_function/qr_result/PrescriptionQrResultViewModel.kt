/*
 * Holds state for the QR result screen: two LiveData event triggers the activity watches, the
 * prescription model it edits, and the tracker use case it calls on resume.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result

import android.content.Context
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class PrescriptionQrResultViewModel @Inject constructor(
    context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase
): BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {
    /**
     * The activity watches this through observeEvent and opens the date picker dialog when it
     * fires.
     */
    val datePickerEvent = MutableLiveData<Boolean>()
    /**
     * Fires the activity's back flow, which opens the confirm dialog and does not finish the
     * screen right away.
     */
    val backEvent = MutableLiveData<Boolean>()

    /**
     * The activity must set this in onCreate before any read; a read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prescriptionModel: PrescriptionDispensingModel
}
