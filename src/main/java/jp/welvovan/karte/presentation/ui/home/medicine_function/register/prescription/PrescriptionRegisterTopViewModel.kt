/*
 * Holds the state behind a prescription medicine registration screen and sends the prescription to
 * the server, either as a new dispensing record or as an update of its medicines. The screen must
 * set prescriptionModel first, since every method reads it. canAddMedicine uses that model and
 * toggleCount to decide whether another medicine may be added. Register and update share an
 * isSaving flag, stop early when the network is down, and send each medicine with only its
 * selected times. If the call fails, the full time lists are put back; if it succeeds, a
 * MedicineRegisterCompleteEvent goes out on Bus and completedLiveData becomes true.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import jp.welvovan.karte.utils.NetworkUtils

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register.MedicineRegisterUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.eventbus.MedicineRegisterCompleteEvent
import jp.welvovan.karte.models.medicine.MedicineTimeModel
import jp.welvovan.karte.models.medicine.PrescriptionTabScreenModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.Bus

import kotlinx.coroutines.launch

import util.Logger

import util.capacityCount

class PrescriptionRegisterTopViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    private val trackerUseCase: TrackerUseCase,
    private val medicineRegisterUseCase: MedicineRegisterUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {
    /**
     * Must be assigned before any method here runs, because reading a lateinit property before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var prescriptionModel: PrescriptionTabScreenModel

    /**
     * Set before the first suspension point in register and update, and cleared before each return
     * shown, so a second call made while one is running returns at once.
     */
    private var isSaving = false

    /**
     * Only its parity is read here, and an odd value blocks adding medicines; for example, 3 % 2 =
     * 1 makes canAddMedicine return false.
     */
    var toggleCount = 0
    val titleLiveData = MutableLiveData<String>()

    val selectedIndexLiveData = MutableLiveData<Int>()

    val countLiveData = MutableLiveData<Int>()

    val editModeLiveData = MutableLiveData<Boolean>()

    val enabledLiveData = MutableLiveData<Boolean>()

    // エラーメッセージ
    val errorMessageLiveData = MutableLiveData<String>()

    // 完了
    val completedLiveData = MutableLiveData<Boolean>()

    val visibleLiveData = MutableLiveData<Boolean>()

    val statusLiveData = MutableLiveData<Int>()

    var currentTitle: String = ""

    /**
     * @return 薬追加可能なら true
     */
    fun canAddMedicine(): Boolean {
        // 全薬が一括中止ならば false
        if (prescriptionModel.medicine.isAllMedicineFinish()) {
            return false
        }

        if (toggleCount % 2 != 0) {
            return false
        }

        // 服薬中、 服薬前の薬の数を取得
        val takingAndReadyTakingMedicineCount =
            prescriptionModel.medicine.medicines.filterNot {
                // Medicines with takingMedicineStatus 2 are left out of the count and all others
                // count toward the limit, so 49 counted medicines still allow one more and 50 do
                // not.
                it.takingMedicineStatus == 2
            }.size

        // 50件以上の場合は不可
        return takingAndReadyTakingMedicineCount < 50
    }

    /**
     * 薬登録
     */
    fun registerPrescriptionMedicine() {
        // viewModelScope uses the main dispatcher, so the isSaving check and set run before
        // another launch from this class can start.
        viewModelScope.launch {
            // 処理中の場合は何もしない
            if (isSaving) {
                return@launch
            }

            // 処理中フラグを ON にする
            isSaving = true

            // 病院名と薬局名のバイト数チェック
            var hospitalNameLength = prescriptionModel.medicine.prescribingInstitutionName.trim().capacityCount()
            // The hospital name is checked first and the pharmacy name only if that passes, so at
            // most one error message is posted; a count of exactly 120 passes.
            var canRegister = hospitalNameLength <= 120
            if (!canRegister) {
                // 入力エラー
                Logger.debug("### 病院名のバイト数オーバー hospitalNameLength:[$hospitalNameLength] ###")
                errorMessageLiveData.setValue(context.getString(R.string.errors_length_overed, "病院名"))
            } else {
                // The same variable is reused for the pharmacy name, so the log line reports the
                // pharmacy count.
                hospitalNameLength = prescriptionModel.medicine.dispensingInstitutionName.trim().capacityCount()
                canRegister = hospitalNameLength <= 120
                if (!canRegister) {
                    // 入力エラー
                    Logger.debug("### 薬局名のバイト数オーバー pharmacyNameLength:[$hospitalNameLength] ###")
                    errorMessageLiveData.setValue(context.getString(R.string.errors_length_overed, "薬局名"))
                }
            }

            if (!canRegister) {
                // 処理中フラグを OFF にする
                isSaving = false
                return@launch
            }

            // ネットワークチェック
            if (!NetworkUtils.isNetworkConnect(context)) {
                errorMessage.setValue(context.getString(R.string.system_error_network))
                isSaving = false
                return@launch
            }

            // ロード中画面を表示
            loadingEvent.setValue(true)

            // The trimmed names are written back into the model before the call, so they stay
            // trimmed even if registration fails; only the medicine times are restored.
            prescriptionModel.medicine.prescribingInstitutionName = prescriptionModel.medicine.prescribingInstitutionName.trim()
            prescriptionModel.medicine.dispensingInstitutionName = prescriptionModel.medicine.dispensingInstitutionName.trim()

            // 登録失敗時に戻す用
            val tmpTimes: MutableList<List<MedicineTimeModel>> = mutableListOf()
            prescriptionModel.medicine.medicines.forEach {
                tmpTimes.add(it.medicineTimes)
            }

            // registerMedicine is the same object as prescriptionModel.medicine, not a copy, so
            // the filtering below changes the screen's own model, which is why the snapshot above
            // is needed.
            val result = apiCall {
                val registerMedicine = prescriptionModel.medicine

                // 選択された服薬時間のみに絞る
                registerMedicine.medicines.forEach {
                    val defaultTimes = it.medicineTimes
                    // For example, a medicine with four times of which two are selected is sent
                    // with those two only.
                    it.medicineTimes = defaultTimes.filter { model ->
                        model.isSelected
                    }
                }

                registerMedicine.qrFlag = prescriptionModel.medicine.qrFlag
                registerMedicine.forceSaveFlag = prescriptionModel.medicine.forceSaveFlag

                Logger.debug("### registerPrescriptionMedicineAsync registerMedicine:[$registerMedicine] ###")
                medicineRegisterUseCase.registerDispensing(registerMedicine)
            }

            // ロード中画面を消す
            loadingEvent.setValue(false)

            // On success, the event carries the data returned by the use case. Any other Resource
            // restores the full times and passes the result to postResult.
            when (result) {
                is Resource.Success -> {
                    // イベント発行
                    Bus.post(MedicineRegisterCompleteEvent(true, true, result.data!!))
                    completedLiveData.setValue(true)
                }
                else -> {
                    // 失敗時は元に戻す
                    prescriptionModel.medicine.medicines.forEachIndexed { index, model ->
                        model.medicineTimes = tmpTimes[index]
                    }

                    postResult(context, result, true)
                }
            }

            // 処理中フラグを OFF にする
            isSaving = false
        }
    }

    /**
     * 薬更新
     */
    fun updatePrescriptionMedicine() {
        viewModelScope.launch {
            // 処理中の場合は何もしない
            if (isSaving) {
                return@launch
            }

            isSaving = true

            // ネットワークチェック
            if (!NetworkUtils.isNetworkConnect(context)) {
                errorMessage.setValue(context.getString(R.string.system_error_network))
                isSaving = false
                return@launch
            }

            // ロード中画面を表示
            loadingEvent.setValue(true)

            // Same snapshot as in registration, used only on failure, because on success the
            // medicines are replaced.
            val tmpTimes: MutableList<List<MedicineTimeModel>> = mutableListOf()
            prescriptionModel.medicine.medicines.forEach {
                tmpTimes.add(it.medicineTimes)
            }

            val result = apiCall {
                val registerMedicine = prescriptionModel.medicine

                // 選択された服薬時間のみに絞る
                registerMedicine.medicines.forEach {
                    val defaultTimes = it.medicineTimes
                    it.medicineTimes = defaultTimes.filter { model ->
                        model.isSelected
                    }
                }

                registerMedicine.qrFlag = prescriptionModel.medicine.qrFlag
                registerMedicine.forceSaveFlag = prescriptionModel.medicine.forceSaveFlag

                Logger.debug("### updatePrescriptionMedicineAsync registerMedicine:[$registerMedicine] ###")
                // Unlike registration, this sends only the prescription id and its medicine list.
                medicineRegisterUseCase.registerMedicines(registerMedicine.id, registerMedicine.medicines)
            }

            // ロード中画面を消す
            loadingEvent.setValue(false)

            when (result) {
                is Resource.Success -> {
                    // The returned medicines replace the local list, and the event then carries
                    // the whole local model rather than only the returned data.
                    prescriptionModel.medicine.medicines = result.data!!

                    // イベント発行
                    Bus.post(MedicineRegisterCompleteEvent(false, true, prescriptionModel.medicine))
                    completedLiveData.setValue(true)
                }
                else -> {
                    prescriptionModel.medicine.medicines.forEachIndexed { index, model ->
                        model.medicineTimes = tmpTimes[index]
                    }

                    postResult(context, result, true)
                }
            }

            // 処理中フラグを OFF にする
            isSaving = false
        }
    }

    /**
     * トラッキングイベント送信
     */
    fun sendTrackingEvent(bundle: Bundle, eventName: String) {
        // Passes the bundle and event name to trackerUseCase unchanged.
        trackerUseCase.sendBundleEvent(bundle, eventName)
    }
}
