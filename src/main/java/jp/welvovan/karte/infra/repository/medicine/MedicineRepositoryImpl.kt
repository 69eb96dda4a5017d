/*
 * Adapts MedicineApi to MedicineRepository for dispensings, their medicines, QR checks and daily
 * taking times. Each method at most builds a request body (MedicineFinishBody, MedicineAddModel or
 * DispensingQrModel) and returns the Retrofit Call unsent, cast to the nullable result type the
 * interface declares. The caller executes or enqueues it. The only state is the api client, so the
 * methods need no particular call order.
 */
package jp.welvovan.karte.infra.repository.medicine

import android.content.Context
import jp.welvovan.karte.infra.api.medicine.MedicineApi
import jp.welvovan.karte.models.medicine.CheckQrMedicineBody
import jp.welvovan.karte.models.medicine.MedicineFinishBody
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.models.medicine.PrescriptionTabModel
import jp.welvovan.karte.models.medicine.TakingMedicineTabModel
import jp.welvovan.karte.models.medicine.TakingMedicineTimesModel
import jp.welvovan.karte.network.ApiClientFactory
import medicine.DispensingQrModel
import medicine.MedicineAddModel
import retrofit2.Call
import java.util.ArrayList

/**
 * This one suppression covers every cast of Call results, lists and list elements below. These
 * types are erased at runtime, so a mismatch surfaces only when a body or element is actually
 * used, not at the cast.
 */
@Suppress("UNCHECKED_CAST")
class MedicineRepositoryImpl(context: Context) : MedicineRepository {

    /**
     * Built once per instance by createApi on the host getBaseUrl maps MedicineApi to, with
     * RequestInterceptor's headers and snake_case Gson.
     */
    private val api = ApiClientFactory.createApi(context, MedicineApi::class.java)

    // The two arguments are the first and the last page of the dispensing list.
    override fun getPrescriptionTabs(customerId: Int, prescriptionId: Int): Call<List<PrescriptionTabModel?>?> =
        api.getDispensings(customerId, prescriptionId) as Call<List<PrescriptionTabModel?>?>

    // Ends the dispensing customerId with the reason code prescriptionId and the reason text.
    override fun getPrescriptionDispensing(customerId: Int, prescriptionId: Int, takingDate: String?): Call<PrescriptionDispensingModel?> =
        api.finishDispensing(customerId, MedicineFinishBody(prescriptionId, takingDate)) as Call<PrescriptionDispensingModel?>

    // Ends the medicine customerId with the reason code prescriptionId and the reason text.
    override fun getPrescriptionMedicine(customerId: Int, prescriptionId: Int, date: String?): Call<PrescriptionMedicineModel?> =
        api.finishMedicine(customerId, MedicineFinishBody(prescriptionId, date)) as Call<PrescriptionMedicineModel?>

    // Adds the medicine to the dispensing whose id is takingDate.
    override fun addPrescriptionMedicine(customerId: String, prescriptionId: String, takingDate: String, addPostModel: PrescriptionMedicineModel): Call<PrescriptionDispensingModel?> =
        api.createMedicine(MedicineAddModel(takingDate.toInt(), addPostModel)) as Call<PrescriptionDispensingModel?>

    /**
     * The model's own id picks the medicine to update, and the whole model is the body, so the
     * model must already carry its server id.
     */
    override fun updatePrescriptionMedicine(postModel: PrescriptionMedicineModel): Call<PrescriptionMedicineModel?> =
        api.updateMedicine(postModel.id, postModel) as Call<PrescriptionMedicineModel?>

    /**
     * The list goes into the request body as it stands; the cast removes no null elements.
     */
    override fun updatePrescriptionMedicines(prescriptionId: Int, postModel: List<PrescriptionMedicineModel?>): Call<List<PrescriptionMedicineModel?>?> =
        api.updateDispensingMedicines(prescriptionId, postModel as List<PrescriptionMedicineModel>) as Call<List<PrescriptionMedicineModel?>?>

    // Checks a dispensing read from a prescription QR code (its date, prescribing and dispensing
    // institution and medicines) against those registered; 204 tells it is registered already.
    override fun submitPrescriptionPhotos(customerId: String, prescriptionId: String, takingDate: String, prescriptionPhotos: ArrayList<String?>): Call<*> =
        api.postDispensingQr(
            DispensingQrModel(customerId, prescriptionId, takingDate, (prescriptionPhotos as ArrayList<*>).map { it as CheckQrMedicineBody })
        )

    /**
     * The body is sent as given; no id or field is filled in here.
     */
    override fun createPrescriptionDispensing(requestBody: PrescriptionDispensingModel): Call<PrescriptionDispensingModel?> =
        api.createDispensing(requestBody) as Call<PrescriptionDispensingModel?>

    // Registers the taking times of the day takingTabId (yyyy-MM-dd).
    override fun getTakingMedicineTab(takingTabId: String, getPostModel: TakingMedicineTimesModel): Call<TakingMedicineTabModel?> =
        api.createTakingMedicine(takingTabId, getPostModel) as Call<TakingMedicineTabModel?>

    // The two arguments are the first and the last day of the list.
    override fun getTakingMedicineTabs(customerId: String, takingDate: String): Call<List<TakingMedicineTabModel?>?> =
        api.getTakingMedicines(customerId, takingDate) as Call<List<TakingMedicineTabModel?>?>

    // Updates the taking times takingTabId of the day customerId.
    override fun saveTakingMedicineTimes(customerId: String, takingTabId: Int, updatedTime: TakingMedicineTimesModel): Call<*> =
        api.updateTakingMedicine(customerId, takingTabId, updatedTime)
}
