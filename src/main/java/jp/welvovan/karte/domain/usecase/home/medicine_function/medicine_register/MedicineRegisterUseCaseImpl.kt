/*
 * Wraps the medicine repository's register, update and schedule calls as unexecuted Retrofit
 * calls, casting each answer to the model the screens read. No state is kept between calls.
 */
package jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register

import java.util.ArrayList
import javax.inject.Inject
import jp.welvovan.karte.infra.repository.medicine.MedicineRepository
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.models.medicine.CheckQrMedicineBody
import jp.welvovan.karte.models.medicine.TakingMedicineTabModel
import jp.welvovan.karte.models.medicine.TakingMedicineTimesModel
import retrofit2.Call

@Suppress("UNCHECKED_CAST")
class MedicineRegisterUseCaseImpl @Inject constructor(
    private val medicineRepository: MedicineRepository
) : MedicineRegisterUseCase {
    override fun registerMedicines(type: Int, prescriptionMedicines: List<PrescriptionMedicineModel>): Call<List<PrescriptionMedicineModel>> =
        medicineRepository.updatePrescriptionMedicines(type, prescriptionMedicines) as Call<List<PrescriptionMedicineModel>>

    override fun registerMedicine(type: String, prescriptionId: String, prescriptionDispensingId: String, data: PrescriptionMedicineModel): Call<PrescriptionDispensingModel> =
        medicineRepository.addPrescriptionMedicine(type, prescriptionId, prescriptionDispensingId, data) as Call<PrescriptionDispensingModel>

    override fun updateMedicine(data: PrescriptionMedicineModel): Call<PrescriptionMedicineModel> =
        medicineRepository.updatePrescriptionMedicine(data) as Call<PrescriptionMedicineModel>

    override fun registerDispensing(data: PrescriptionDispensingModel): Call<PrescriptionDispensingModel> =
        medicineRepository.createPrescriptionDispensing(data) as Call<PrescriptionDispensingModel>

    /**
     * The QR medicine bodies are copied into a new list and cast to a list of strings for the
     * repository. The cast is unchecked, so the elements stay CheckQrMedicineBody objects. The
     * answer type is left open as Call<*>.
     */
    override fun registerMedicineSchedule(date: String, prescribingInstitution: String, dispensingInstitution: String, medicineList: List<CheckQrMedicineBody>): Call<*> =
        medicineRepository.submitPrescriptionPhotos(date, prescribingInstitution, dispensingInstitution, ArrayList<Any?>(medicineList) as ArrayList<String?>)

    /**
     * An id of 0 takes the tab-fetch call with the times model, and any other id saves the times
     * under that id. Example: id 0 asks for that date's tab, while id 12 saves the times for 12.
     */
    override fun updateTakingTimes(date: String, id: Int, takingMedicineModel: TakingMedicineTimesModel): Call<TakingMedicineTabModel> =
        (if (id == 0) medicineRepository.getTakingMedicineTab(date, takingMedicineModel)
        else medicineRepository.saveTakingMedicineTimes(date, id, takingMedicineModel)) as Call<TakingMedicineTabModel>
}
