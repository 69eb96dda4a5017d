/*
 * Declares the endpoints for sending prescriptions to partners. The partner patients are listed,
 * an image file is uploaded, a prescription record is added, and past transmissions are searched
 * between two date strings. Each call is sent only when the returned Call is executed or enqueued.
 */
package jp.welvovan.karte.infra.api.prescription_transmit

import jp.welvovan.karte.models.medicine.PatientPartnerModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitAddModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitLogModel
import jp.welvovan.karte.models.medicine.PrescriptionUpdateModel
import jp.welvovan.karte.models.medicine.PrescriptionUploadResultModel

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface PrescriptionTransmitApi {
    @GET("/api/v2/patient/partners/patients")
    fun getPartnerPatients(): Call<List<PatientPartnerModel>>

    /**
     * Sent as multipart form data with the single file part. The token travels in the query
     * string, and this path has no v2 segment.
     */
    @Multipart
    @POST("/api/patient/uploads/prescriptions")
    fun uploadPrescription(
        @Query("access_token") accessToken: String,
        @Part filePart: MultipartBody.Part
    ): Call<PrescriptionUploadResultModel>

    @POST("/api/v2/patient/prescriptions")
    fun addPrescription(
        @Body body: PrescriptionTransmitAddModel
    ): Call<PrescriptionUpdateModel>

    @GET("/api/v2/patient/prescriptions/search")
    fun searchPrescriptions(
            @Query("date1") fromDate: String,
            @Query("date2") toDate: String
    ): Call<List<PrescriptionTransmitLogModel>>
}
