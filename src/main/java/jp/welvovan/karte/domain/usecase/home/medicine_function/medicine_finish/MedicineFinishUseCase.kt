/*
 * Declares two completion requests, one for a prescription medicine and one for a dispensing, each
 * taking a tab type, a prescription id and an optional memo.
 */
package jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_finish

import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel

import retrofit2.Call

/**
 * 薬完了画面
 */
interface MedicineFinishUseCase {
    fun finishMedicine(tabType: Int, prescriptionId: Int, memo: String?): Call<PrescriptionMedicineModel>
    fun finishDispensing(tabType: Int, prescriptionId: Int, memo: String?): Call<PrescriptionDispensingModel>

}
