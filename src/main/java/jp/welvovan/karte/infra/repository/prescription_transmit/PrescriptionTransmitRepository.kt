package jp.welvovan.karte.infra.repository.prescription_transmit

import jp.welvovan.karte.models.medicine.PatientPartnerModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitAddModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitLogModel
import jp.welvovan.karte.models.medicine.PrescriptionUpdateModel
import jp.welvovan.karte.models.medicine.PrescriptionUploadResultModel

import retrofit2.Call

/**
 * 処方箋送信リポジトリのインターフェース
 */
interface PrescriptionTransmitRepository {
    /**
     * 処方箋送信パートナーリストを取得
     */
    fun getPatientPartners(): Call<List<PatientPartnerModel>>

    /**
     * 処方箋送信ログリストを取得
     */
    fun getTransmitLogs(patientId: String, accessId: String): Call<List<PrescriptionTransmitLogModel>>

    /**
     * 処方箋を追加送信
     */
    fun addPrescriptionTransmit(body: PrescriptionTransmitAddModel): Call<PrescriptionUpdateModel>

    /**
     * 処方箋データを送信
     */
    fun uploadPrescription(requestBody: String): Call<PrescriptionUploadResultModel>
}
