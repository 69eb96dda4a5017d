/*
 * Declares the medicine top screen's two reads: taking-medicine tabs by date and patient id, and
 * prescription tabs by type and prescription id.
 */
package jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_top

import jp.welvovan.karte.models.medicine.PrescriptionTabModel
import jp.welvovan.karte.models.medicine.TakingMedicineTabModel

import retrofit2.Call

/**
 * 薬TOP画面
 */
interface MedicineTopUseCase {
    fun getTakingMedicineTabs(dateString : String, patientId : String): Call<List<TakingMedicineTabModel>>
    fun getPrescriptionTabs(dinnerType: Int, prescriptionId: Int): Call<List<PrescriptionTabModel>>

}
