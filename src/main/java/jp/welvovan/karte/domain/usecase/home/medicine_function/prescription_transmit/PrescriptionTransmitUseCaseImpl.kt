/*
 * Collects the prescription-transmission steps: listing partners and past transmissions, adding a
 * transmission, and picking and uploading prescription images. Repository work comes back as
 * unexecuted Retrofit calls. The gallery lookup runs at once, and its result becomes a
 * PrescriptionImageModel.
 */
package jp.welvovan.karte.domain.usecase.home.medicine_function.prescription_transmit

import android.net.Uri
import javax.inject.Inject
import jp.welvovan.karte.infra.repository.gallery.GalleryRepository
import jp.welvovan.karte.infra.repository.prescription_transmit.PrescriptionTransmitRepository
import jp.welvovan.karte.models.medicine.PatientPartnerModel
import jp.welvovan.karte.models.medicine.PrescriptionImageModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitAddModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitLogModel
import jp.welvovan.karte.models.medicine.PrescriptionUpdateModel
import jp.welvovan.karte.models.medicine.PrescriptionUploadResultModel
import retrofit2.Call

class PrescriptionTransmitUseCaseImpl @Inject constructor(
    private val prescriptionTransmitRepository: PrescriptionTransmitRepository,
    private val galleryRepository: GalleryRepository
) : PrescriptionTransmitUseCase {
    override fun getPatientPartners(): Call<List<PatientPartnerModel>> = prescriptionTransmitRepository.getPatientPartners()

    /**
     * Both strings go to the repository unchanged.
     */
    override fun getTransmitLogs(dateString: String, prescriptionId: String): Call<List<PrescriptionTransmitLogModel>> =
        prescriptionTransmitRepository.getTransmitLogs(dateString, prescriptionId)

    /**
     * The add model goes to addPrescriptionTransmit as it is.
     */
    override fun updatePrescriptionTransmit(data: PrescriptionTransmitAddModel): Call<PrescriptionUpdateModel> =
        prescriptionTransmitRepository.addPrescriptionTransmit(data)

    // The picked photo as a stored (not yet uploaded) prescription image.
    override fun selectPrescriptionImage(uri: Uri): PrescriptionImageModel? =
        galleryRepository.getPhotoFromUri(uri)?.let { PrescriptionImageModel(it.id, true, it.data, it.data) }

    /**
     * Takes a file path rather than a uri, unlike selectPrescriptionImage.
     */
    override fun uploadPrescriptionImage(filePath: String): Call<PrescriptionUploadResultModel> =
        prescriptionTransmitRepository.uploadPrescription(filePath)
}
