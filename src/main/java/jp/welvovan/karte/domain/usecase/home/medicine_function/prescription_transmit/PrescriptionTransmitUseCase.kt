package jp.welvovan.karte.domain.usecase.home.medicine_function.prescription_transmit

import android.net.Uri

import jp.welvovan.karte.models.medicine.PatientPartnerModel
import jp.welvovan.karte.models.medicine.PrescriptionImageModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitAddModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitLogModel
import jp.welvovan.karte.models.medicine.PrescriptionUpdateModel
import jp.welvovan.karte.models.medicine.PrescriptionUploadResultModel

import retrofit2.Call

/**
 * 処方箋転送画面
 */
interface PrescriptionTransmitUseCase {

    // 医療機関一覧
    fun getPatientPartners() : Call<List<PatientPartnerModel>>

    // 処方箋送信の履歴取得
    fun getTransmitLogs(dateString: String, prescriptionId: String) :Call<List<PrescriptionTransmitLogModel>>

    // 処方箋送信
    fun updatePrescriptionTransmit(data : PrescriptionTransmitAddModel) : Call<PrescriptionUpdateModel>

    // 画像の選択
    fun selectPrescriptionImage(uri : Uri) : PrescriptionImageModel?

    // 画像のアップロード
    fun uploadPrescriptionImage(filePath: String): Call<PrescriptionUploadResultModel>
}
