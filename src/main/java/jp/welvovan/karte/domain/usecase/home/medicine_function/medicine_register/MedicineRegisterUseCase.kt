package jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register

import java.util.ArrayList

import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.models.medicine.TakingMedicineTimesModel

import retrofit2.Call

/**
 * 薬登録画面
 */
interface MedicineRegisterUseCase {
    /**
     * type is an Int here but a String in the other methods.
     */
    fun registerMedicines(type: Int, prescriptionMedicines : List<PrescriptionMedicineModel>): Call<List<PrescriptionMedicineModel>>
    fun registerMedicine(type: String,prescriptionId: String, prescriptionDispensingId : String, data : PrescriptionMedicineModel) : Call<PrescriptionDispensingModel>
    fun updateMedicine(data : PrescriptionMedicineModel) : Call<PrescriptionMedicineModel>
    fun registerDispensing(data : PrescriptionDispensingModel) : Call<PrescriptionDispensingModel>
    /**
     * data is an untyped ArrayList and the Call result is untyped, so callers must cast.
     */
    fun registerMedicineSchedule(type: String, prescriptionId: String, prescriptionDispensingId: String, data: ArrayList<*>): Call<*>
    fun updateTakingTimes(type : String,position: Int, times: TakingMedicineTimesModel) : Call<*>
}
