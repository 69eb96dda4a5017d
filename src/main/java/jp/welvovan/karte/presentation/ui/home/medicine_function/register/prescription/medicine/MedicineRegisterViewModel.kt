/*
 * Holds the state of a prescription-medicine edit screen and saves it. The screen fills `medicine`
 * and stores a Gson JSON snapshot in `originalMedicineModel`. `isDiffMedicineModel` compares the
 * two to decide whether saving is offered. `onMedicineRegister` validates the input, checks the
 * network and may run a `registerMedicine` call. It then either flags what changed and signals
 * success for a new entry, or calls `updateMedicine` for an existing one. Results go back to the
 * view through LiveData fields.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.welvovan.karte.utils.NetworkUtils
import com.google.gson.Gson
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register.MedicineRegisterUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch
import util.Logger
import util.CapacityUnitConverter

class MedicineRegisterViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    private val trackerUseCase: TrackerUseCase,
    private val medicineRegisterUseCase: MedicineRegisterUseCase,
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    // region variable
    var visitCount = 0
    var prescriptionCount = 0
    var medicineCount = 0

    /**
     * Must be assigned before `onTimingClick`, `onTimingDelete`, `register` or
     * `isDiffMedicineModel` runs; otherwise Kotlin throws `UninitializedPropertyAccessException`.
     */
    lateinit var medicine: PrescriptionMedicineModel
    /**
     * These three flags are sticky: once one is true, `onMedicineRegister` skips recomputing it.
     */
    var isStartDateChanged = false
    var isMedicineTimesChanged = false
    var isMedicineDaysChanged = false
    /**
     * Guard read and set at the start of `onMedicineRegister`, so a save started while it is true
     * returns at once.
     */
    var isRegistering = false
    // endregion

    // region property
    val isSaveEnabled = MutableLiveData<Boolean>()
    val dosageNameText = MutableLiveData<String>()
    val doseText = MutableLiveData<String>()
    val medicineNameText = MutableLiveData<String>()
    val isDosageNameEnabled = MutableLiveData<Boolean>()
    val isDoseEnabled = MutableLiveData<Boolean>()
    val dosageNameMaxLength = MutableLiveData<Int>()
    val doseMaxLength = MutableLiveData<Int>()
    val registerSuccessEvent = MutableLiveData<Boolean>()
    val isSubmitting = MutableLiveData<Boolean>()
    val dosageErrorMessage = MutableLiveData<String>()
    // endregion

    // region variable tracker
    var prescriptionId = ""
    var clinicId = ""
    /**
     * Derived from `dispensingId`, e.g. 42 becomes "42", and sent to `registerMedicine` as the
     * visit id.
     */
    val visitId get() = dispensingId.toString()
    // endregion

    // region screen (members and events MedicineRegisterActivity and its binding use)
    var isQrInfo = 0
    var index = 0
    var dispensingId = 0
    var dispensingDate = ""
    var prescribingInstitutionName = ""
    var dispensingInstitutionName = ""
    var servingDateVisibility = false
    var dailyServingEditVisibility = false
    var servingEditVisibility = false
    /**
     * Delegates to the property reference, so reading or writing `comparisonJson` reads or writes
     * `originalMedicineModel` itself.
     */
    var comparisonJson by this::originalMedicineModel
    val toolbar get() = toolbarState
    val analytics get() = trackerUseCase
    val searchEvent = MutableLiveData<Boolean>()
    val doseUnitEvent = MutableLiveData<String>()
    val dispensingUnitEvent = MutableLiveData<String>()
    val startDateEvent = MutableLiveData<String>()
    val medicineIntervalEvent = MutableLiveData<Boolean>()
    val timingAddEvent = MutableLiveData<Boolean>()
    val timingChangeEvent = MutableLiveData<Int>()
    val timingDeleteEvent = MutableLiveData<Int>()
    val medicineFinishEvent = MutableLiveData<Boolean>()
    val duplicateErrorEvent = MutableLiveData<Boolean>()
    /**
     * Both aliases return the same LiveData objects, not copies, so observers of either name see
     * the same values.
     */
    val registerCompleteEvent get() = registerSuccessEvent
    val lengthOverEvent get() = dosageErrorMessage

    fun isRegisterAvailable() = isDiffMedicineModel()

    fun register(isNew: Boolean) = onMedicineRegister(isNew)

    /** A timing row tapped: its selection flips. */
    fun onTimingClick(index: Int) {
        // `index` must lie within `medicineTimes`. The change alters the model's JSON, so
        // `isDiffMedicineModel` reflects it.
        medicine.medicineTimes[index].isSelected = !medicine.medicineTimes[index].isSelected
        timingChangeEvent.value = index
    }

    /** An added timing row removed (its index in medicineTimes). */
    fun onTimingDelete(index: Int) {
        medicine.removeMedicineTimes(index)
        timingDeleteEvent.value = index
    }
    // endregion

    // region variable memory
    var originalMedicineModel = ""
    // endregion

    // region function

    fun onMedicineRegister(isNew: Boolean) {
        viewModelScope.launch {
            // The check and the set both happen before the first suspension. A second launch that
            // runs while a save is suspended therefore sees true and stops.
            if (isRegistering) {
                return@launch
            }
            isRegistering = true
            if (isNew) {
                trackerUseCase.sendEvent(FirebaseAnalyticsEventType.PRESCRIPTION_MED_INFO_NEW)
            } else {
                trackerUseCase.sendEvent(FirebaseAnalyticsEventType.PRESCRIPTION_MED_INFO_EDIT)
            }

            var isEnable = true

            // 用法mojiretu
            if (CapacityUnitConverter.byteLength(medicine.dosageName.trim()) > 200 / 2) {
                Logger.debug("### 用法のバイト数オーバー dosageNameLength:[" + CapacityUnitConverter.byteLength(medicine.dosageName.trim()) + "] ###")
                dosageErrorMessage.setValue(
                    context.getString(R.string.warning_number_of_char_field, "用法"))
                isEnable = false
            } else if (medicine.dose.isNotEmpty() && (medicine.dose.toFloatOrNull()?.let { it > 1_000_000 } ?: true)) {
                Logger.debug("### 用量の整数オーバー:[" + medicine.dose + "] ###")
                dosageErrorMessage.setValue(
                    context.getString(R.string.warning_number_of_char_field, "用量"))
                isEnable = false
            }

            // On a validation failure the guard is cleared, so the user can correct the input and
            // save again.
            if (!isEnable) {
                isRegistering = false
                loadingEvent.setValue(false)
                return@launch
            }
            loadingEvent.setValue(true)

            if (!NetworkUtils.isNetworkConnect(context)) { // ネットワーク接続が確認できません
                errorMessage.setValue(context.getString(R.string.warning_network))
                isRegistering = false
                loadingEvent.setValue(false)
                return@launch
            }

            // check input medicine data
            if (medicine.medicineDays.type == 0) {
                medicine.medicineDays.type = 1
            }

            // Keeps the full timing list, unselected rows included. The model sent to the server
            // carries only selected rows, and this copy restores the full list afterwards.
            val tempMedicineTimes = ArrayList(medicine.medicineTimes)
            medicine.dosageName = medicine.dosageName.trim()
            medicine.medicineTimes = medicine.medicineTimes.filterTo(ArrayList()) { it.isSelected }

            Logger.debug("### tempMedicineTimes:[$tempMedicineTimes] ###")

            // QRコードで新規、または登録済みのおくすりを強制保存する場合は重複チェックを行わない
            if ((isNew && medicine.qrFlag == 1) || (medicine.qrFlag == 1 && medicine.forceSaveFlag == 1)) {
                Logger.record()
            } else {
                val duplicateCheckResult =
                    apiCall { medicineRegisterUseCase.registerMedicine(prescriptionId, clinicId, visitId, medicine) }
                // On any non-success the full timing list is restored before the result is
                // reported, so the screen still shows every row.
                if (duplicateCheckResult !is Resource.Success) {
                    loadingEvent.setValue(false)
                    medicine.medicineTimes = tempMedicineTimes
                    postResult(context, duplicateCheckResult, false)
                    isRegistering = false
                    return@launch
                }
            }

            // A new entry makes no update call here: it only records which parts changed and
            // signals success.
            if (isNew) {
                // `originalMedicineModel` must hold a JSON snapshot of a
                // `PrescriptionMedicineModel` for this parse and the comparisons below.
                val orgMedicine = Gson().fromJson(originalMedicineModel, PrescriptionMedicineModel::class.java)
                if (!isStartDateChanged) {
                    isStartDateChanged = orgMedicine.takingMedicineStartDate != medicine.takingMedicineStartDate
                }
                if (!isMedicineTimesChanged) {
                    val orgMedicine2 = Gson().fromJson(originalMedicineModel, PrescriptionMedicineModel::class.java)
                    Logger.debug("### medicineTimes(orgMedicine) count:[" + orgMedicine2.medicineTimes.size + "] [" + orgMedicine2.medicineTimes + "] ###")
                    Logger.debug("### medicineTimes(tempMedicineTimes) count:[" + tempMedicineTimes.size + "] [" + tempMedicineTimes + "] ###")

                    var isDiffMedicineTimes = false
                    // Compares the original rows with the unfiltered list, first by count and then
                    // row by row on type, label and selection. For example, 3 original rows
                    // against 4 current rows counts as changed.
                    if (orgMedicine2.medicineTimes.size != tempMedicineTimes.size) {
                        isDiffMedicineTimes = true
                    } else {
                        orgMedicine2.medicineTimes.forEachIndexed { index, timingModel ->
                            if (tempMedicineTimes[index].type != timingModel.type ||
                                tempMedicineTimes[index].label != timingModel.label ||
                                tempMedicineTimes[index].isSelected != timingModel.isSelected) {
                                isDiffMedicineTimes = true
                            }
                        }
                    }

                    Logger.debug("### isDiffMedicineTimes:[$isDiffMedicineTimes] ###")

                    isMedicineTimesChanged = isDiffMedicineTimes
                }
                if (!isMedicineDaysChanged) {
                    isMedicineDaysChanged = orgMedicine.medicineDays != medicine.medicineDays
                }
                loadingEvent.setValue(false)
                // The change flags are copied onto the model so that later consumers of `medicine`
                // can see which parts were edited.
                medicine.isTakingMedicineStartDateEdit = isStartDateChanged
                medicine.isMedicineTimesEdit = isMedicineTimesChanged
                medicine.isMedicineDaysEdit = isMedicineDaysChanged
                registerSuccessEvent.setValue(true)
            } else {
                val updateResult = apiCall { medicineRegisterUseCase.updateMedicine(medicine) }
                if (updateResult is Resource.Success) {
                    // `qrFlag` is taken from the local model because the returned model replaces
                    // `medicine`. The full timing list is also put back.
                    val qrFlagValue = medicine.qrFlag
                    // Assumes a successful result always carries data; a null here throws.
                    medicine = updateResult.data!!
                    medicine.qrFlag = qrFlagValue
                    medicine.medicineTimes = tempMedicineTimes
                    registerSuccessEvent.setValue(true)
                } else {
                    medicine.medicineTimes = tempMedicineTimes
                    postResult(context, updateResult, true)
                }
                isRegistering = false
                loadingEvent.setValue(false)
            }
        }
    }

    /**
     * Compares serialized JSON strings, so a change to any serialized field counts as a
     * difference. Toggling a timing back to its first state makes the strings equal again.
     */
    fun isDiffMedicineModel(): Boolean {
        Logger.debug("### isDiffMedicineModel 1:[" + originalMedicineModel + "] ###")
        Logger.debug("### isDiffMedicineModel 2:[" + Gson().toJson(medicine) + "] ###")
        return originalMedicineModel != Gson().toJson(medicine)
    }

    // endregion
}
