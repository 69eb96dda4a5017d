/*
 * Loads the taking-medicine tabs and the prescription tabs from the medicine repository as
 * unexecuted Retrofit calls. Each is given an unchecked cast to the list type the screen reads,
 * and no state is kept.
 */
package jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_top

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.medicine.MedicineRepository
import jp.welvovan.karte.models.medicine.PrescriptionTabModel
import jp.welvovan.karte.models.medicine.TakingMedicineTabModel
import retrofit2.Call

@Suppress("UNCHECKED_CAST")
class MedicineTopUseCaseImpl @Inject constructor(
    private val medicineRepository: MedicineRepository
) : MedicineTopUseCase {
    override fun getTakingMedicineTabs(dateString: String, patientId: String): Call<List<TakingMedicineTabModel>> =
        medicineRepository.getTakingMedicineTabs(dateString, patientId) as Call<List<TakingMedicineTabModel>>

    override fun getPrescriptionTabs(dinnerType: Int, prescriptionId: Int): Call<List<PrescriptionTabModel>> =
        medicineRepository.getPrescriptionTabs(dinnerType, prescriptionId) as Call<List<PrescriptionTabModel>>
}
