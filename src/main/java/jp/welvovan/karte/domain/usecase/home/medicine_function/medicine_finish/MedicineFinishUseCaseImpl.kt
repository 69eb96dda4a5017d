/*
 * Sends the finish of a medicine or of a dispensing for one prescription as an unexecuted Retrofit
 * call. Tab type, prescription id and memo are passed on unchanged, and the answer is cast to the
 * matching model.
 */
package jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_finish

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.medicine.MedicineRepository
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import retrofit2.Call

@Suppress("UNCHECKED_CAST")
class MedicineFinishUseCaseImpl @Inject constructor(
    private val medicineRepository: MedicineRepository
) : MedicineFinishUseCase {
    /**
     * A null memo is passed on as it is.
     */
    override fun finishMedicine(tabType: Int, prescriptionId: Int, memo: String?): Call<PrescriptionMedicineModel> =
        medicineRepository.getPrescriptionMedicine(tabType, prescriptionId, memo) as Call<PrescriptionMedicineModel>

    override fun finishDispensing(tabType: Int, prescriptionId: Int, memo: String?): Call<PrescriptionDispensingModel> =
        medicineRepository.getPrescriptionDispensing(tabType, prescriptionId, memo) as Call<PrescriptionDispensingModel>
}
