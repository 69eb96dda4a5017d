/*
 * Declares the prescription and medication-timing calls, each returned as an unstarted Retrofit
 * Call. The prescription reads take Int ids, while the add and photo-saving calls take String ids,
 * so callers must convert between them. Responses are nullable at several levels, so both the body
 * and the list elements need null checks.
 */
package jp.welvovan.karte.infra.repository.medicine

import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.models.medicine.PrescriptionTabModel
import jp.welvovan.karte.models.medicine.TakingMedicineTabModel
import jp.welvovan.karte.models.medicine.TakingMedicineTimesModel
import retrofit2.Call
import java.util.ArrayList

interface MedicineRepository {

    // 処方タブの一覧を取得する
    fun getPrescriptionTabs(customerId: Int, prescriptionId: Int): Call<List<PrescriptionTabModel?>?>

    // 処方の内容＋写真を取得する
    fun getPrescriptionDispensing(customerId: Int, prescriptionId: Int, takingDate: String?): Call<PrescriptionDispensingModel?>

    // 薬の情報を取得する
    fun getPrescriptionMedicine(customerId: Int, prescriptionId: Int, date: String?): Call<PrescriptionMedicineModel?>

    // 薬を追加する
    fun addPrescriptionMedicine(customerId: String, prescriptionId: String, takingDate: String, addPostModel: PrescriptionMedicineModel): Call<PrescriptionDispensingModel?>

    // 薬を更新する
    fun updatePrescriptionMedicine(postModel: PrescriptionMedicineModel): Call<PrescriptionMedicineModel?>

    /**
     * Sends a batch for one prescription; both the returned list and its elements may be null.
     */
    fun updatePrescriptionMedicines(prescriptionId: Int, postModel: List<PrescriptionMedicineModel?>): Call<List<PrescriptionMedicineModel?>?>

    // 処方の写真を保存
    fun submitPrescriptionPhotos(customerId: String, prescriptionId: String, takingDate: String, prescriptionPhotos: ArrayList<String?>): Call<*>

    fun createPrescriptionDispensing(requestBody: PrescriptionDispensingModel): Call<PrescriptionDispensingModel?>

    fun getTakingMedicineTab(takingTabId: String, getPostModel: TakingMedicineTimesModel): Call<TakingMedicineTabModel?>

    fun getTakingMedicineTabs(customerId: String, takingDate: String): Call<List<TakingMedicineTabModel?>?>

    /**
     * Takes a String customer id together with an Int tab id. The star-projected Call leaves the
     * response body untyped.
     */
    fun saveTakingMedicineTimes(customerId: String, takingTabId: Int, updatedTime: TakingMedicineTimesModel): Call<*>
}
