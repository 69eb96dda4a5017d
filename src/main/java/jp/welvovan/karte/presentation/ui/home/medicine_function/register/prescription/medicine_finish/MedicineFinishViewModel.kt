/*
 * View model behind a screen where the user ends either a whole prescription or a single medicine,
 * with a chosen reason code and an optional note. Each finish method sends an analytics bundle and
 * calls the finish use case through apiCall. On success it marks every returned medicine time as
 * selected, posts a MedicineFinishEvent on the Bus and sets isFinished. On any other result it
 * hands the result to postResult. Callers set dispensingId or medicineId, and usually a reason
 * code, before calling either method.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import javax.inject.Inject

import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_finish.MedicineFinishUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.eventbus.MedicineFinishEvent
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.Bus

import kotlinx.coroutines.launch

class MedicineFinishViewModel @Inject constructor(
    val appContext: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
    val medicineFinishUseCase: MedicineFinishUseCase
) : BaseCheckViewModel(appContext, baseUseCase), TrackerContract.ViewModel {

    /**
     * allMedicineFinish sends dispensingId and medicineFinish sends medicineId to the use case,
     * but both values go into every posted MedicineFinishEvent.
     */
    var dispensingId = 0
    var medicineId = 0
    val reasonCode: MutableLiveData<Int?> =  MutableLiveData<Int?>()
    var reasonNote = ""
    val isCompleted:MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    val isFinished =  MutableLiveData<Boolean?>()
    var confirmReason: String? = null
    var confirmNote: String? = null
    var cancelReason: String? = null
    var cancelNote: String? = null
    val message = MutableLiveData<String?>()

    // The names MedicineFinishActivity gives the members above and the base's.
    val toolBarInfo get() = toolbarState
    val firebaseAnalytics get() = trackerUseCase
    val reason get() = reasonNote
    val lengthOverMessage = MutableLiveData<String>()

    /**
     * Writes only when the code differs from the current one, so picking the same reason twice
     * does not notify reasonCode observers again.
     */
    fun setReasonCode(code: Int) {
        if (this.reasonCode.value == null || this.reasonCode.value != code) {
            this.reasonCode.value = code
        }
    }

    //お薬終了API 処方をまとめて完了(終了)
    fun allMedicineFinish() {
        viewModelScope.launch {
            loadingEvent.value = true

            val event = FirebaseAnalyticsEventType.PRESCRIPTION_END_CONFIRM_REASON
            val eventName = event.eventName
            val bundle = Bundle().apply {
                // The flag is true only when reason code 6 comes with a non-empty note. For
                // example, code 6 with an empty note gives false, and so does code 2 with text.
                putBoolean(event.eventKey, reasonCode.value == 6 && this@MedicineFinishViewModel.reasonNote.isNotEmpty())
                putString(FirebaseAnalyticsEventType.PRESCRIPTION_END_CONFIRM_OK.eventKey,
                    FirebaseAnalyticsEventType.PRESCRIPTION_END_CONFIRM_OK.eventValue)
            }
            trackerUseCase.sendBundleEvent(bundle, eventName)

            // Only reason code 6 forwards reasonNote. For any other code, such as 3, an empty
            // string is sent even if a note was typed.
            when (val result =
                apiCall { medicineFinishUseCase.finishDispensing(dispensingId, reasonCode.value!!, if (reasonCode.value == 6) reasonNote else "") }
                ) {

                is Resource.Success -> {
                    result.data!!.apply {

                        // Every time slot of every returned medicine is marked selected before the
                        // data is posted, so subscribers receive it already ticked.
                        medicines.forEach { p ->
                            p.medicineTimes.forEach { mt ->
                                mt.isSelected = true
                            }
                        }

                        // Carries the whole returned data as allMedicine, while medicineFinish
                        // fills medicine instead.
                        Bus.post(MedicineFinishEvent(dispensingId, medicineId,
                            allMedicine = result.data))
                        isFinished.value = true
                    }
                }
                else -> {
                    // This call passes false as the third argument, and medicineFinish passes
                    // true.
                    postResult(appContext, result, false)
                }
            }
        }
    }

    //お薬終了API お薬を完了(終了)
    fun medicineFinish() {
        viewModelScope.launch {
            loadingEvent.value = true

            val event = FirebaseAnalyticsEventType.PRESCRIPTION_MED_END_CONFIRM_REASON
            val eventName = event.eventName
            val bundle = Bundle().apply {
                putBoolean(event.eventKey, reasonCode.value == 6 && reasonNote.isNotEmpty())
                putString(FirebaseAnalyticsEventType.PRESCRIPTION_MED_END_CONFIRM_OK.eventKey,
                    FirebaseAnalyticsEventType.PRESCRIPTION_MED_END_CONFIRM_OK.eventValue)
            }
            trackerUseCase.sendBundleEvent(bundle, eventName)

            when (val result =
                apiCall { medicineFinishUseCase.finishMedicine(medicineId, reasonCode.value!!, if (reasonCode.value == 6) reasonNote else "") }) {

                is Resource.Success -> {
                    result.data!!.apply {
                        medicineTimes.forEach {
                            it.isSelected = true
                        }
                        // Posts only the single finished medicine, with the same two ids as the
                        // bulk path.
                        Bus.post(MedicineFinishEvent(dispensingId, medicineId,
                            medicine = result.data))
                        isFinished.value = true
                    }
                }
                else -> {
                    postResult(appContext, result, true)
                }
            }
        }
    }

    init {
        // Starting at -1 keeps reasonCode.value!! in the finish methods from failing when no
        // reason was picked. In that case -1 is sent as the reason code.
        reasonCode.value = -1
        reasonNote = ""
    }
}
