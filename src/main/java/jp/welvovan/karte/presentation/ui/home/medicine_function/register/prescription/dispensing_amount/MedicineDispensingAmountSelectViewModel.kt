/*
 * Holds the state for the dispensing amount picker: the selectable amounts loaded from a string
 * array resource, the currently chosen unit, and a LiveData the activity observes to finish with
 * the result. It also takes a TrackerUseCase and declares TrackerContract.ViewModel.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dispensing_amount

import android.content.Context
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

class MedicineDispensingAmountSelectViewModel @Inject constructor(
    context: Context,
    baseUseCase: BaseUseCase,
    private val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /**
     * The activity ignores the emitted value and treats any emission as the user confirming a
     * choice.
     */
    val dispensingConfirmed: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The activity sets this before the list is shown and reads it back when returning the result.
     */
    var dispensingAmountUnit: String = ""

    /**
     * The list is read once at construction from the medicine_dispensing_amount_list resource.
     */
    val dispensingAmountList: Array<String> = context.resources.getStringArray(R.array.medicine_dispensing_amount_list)

}
