package jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register

import java.util.ArrayList

import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.models.medicine.CheckQrMedicineBody
import jp.welvovan.karte.models.medicine.TakingMedicineTabModel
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
     * Checks a dispensing read from a prescription QR code against those registered (204: registered already).
     */
    fun registerMedicineSchedule(date: String, prescribingInstitution: String, dispensingInstitution: String, medicineList: List<CheckQrMedicineBody>): Call<*>

    /** Stores one taking time of the day [date]: a new day when [id] (the day's id) is 0, else that day. */
    fun updateTakingTimes(date: String, id: Int, takingMedicineModel: TakingMedicineTimesModel): Call<TakingMedicineTabModel>
}
