/*
 * Forwards prescription-transmission requests to PrescriptionTransmitApi: partner patients, the
 * transmission log, adding a transmission and uploading an image. Only the upload adds anything of
 * its own: it passes the stored access token explicitly and turns the file path into the request's
 * file part through filePart. Every result is an unsent Retrofit Call.
 */
package jp.welvovan.karte.infra.repository.prescription_transmit

import android.content.Context
import jp.welvovan.karte.infra.api.prescription_transmit.PrescriptionTransmitApi
import jp.welvovan.karte.infra.repository.accessToken
import jp.welvovan.karte.infra.repository.filePart
import jp.welvovan.karte.models.medicine.PatientPartnerModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitAddModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitLogModel
import jp.welvovan.karte.models.medicine.PrescriptionUpdateModel
import jp.welvovan.karte.models.medicine.PrescriptionUploadResultModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class PrescriptionTransmitRepositoryImpl(private val context: Context) : PrescriptionTransmitRepository {

    private val api = ApiClientFactory.createApi(context, PrescriptionTransmitApi::class.java)

    override fun getPatientPartners(): Call<List<PatientPartnerModel>> = api.getPartnerPatients()

    // The two arguments are the first and the last day of the log.
    override fun getTransmitLogs(patientId: String, accessId: String): Call<List<PrescriptionTransmitLogModel>> =
        api.searchPrescriptions(patientId, accessId)

    /**
     * The body goes out unchanged; the answer is parsed as PrescriptionUpdateModel.
     */
    override fun addPrescriptionTransmit(body: PrescriptionTransmitAddModel): Call<PrescriptionUpdateModel> =
        api.addPrescription(body)

    // requestBody is the path of the image file to upload.
    override fun uploadPrescription(requestBody: String): Call<PrescriptionUploadResultModel> =
        api.uploadPrescription(accessToken(context), filePart(requestBody))
}
