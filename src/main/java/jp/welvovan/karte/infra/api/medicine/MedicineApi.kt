/*
 * Declares the Retrofit endpoints for a patient's medicines, dispensings and daily intake records,
 * all under /api/v2/patient/takingmedicines. Retrofit builds the implementation, and each method
 * only returns a Call, so nothing is sent until the caller executes or enqueues it. Because every
 * path starts with a slash, it resolves against the host root of the base URL, and any path in
 * that base URL is dropped. Bodies are the model classes, converted by the converter the Retrofit
 * instance was built with.
 */
package jp.welvovan.karte.infra.api.medicine

import jp.welvovan.karte.models.medicine.MedicineFinishBody
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.models.medicine.PrescriptionTabModel
import jp.welvovan.karte.models.medicine.TakingMedicineTabModel
import jp.welvovan.karte.models.medicine.TakingMedicineTimesModel

import medicine.DispensingQrModel
import medicine.MedicineAddModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MedicineApi {
    @POST("/api/v2/patient/takingmedicines/medicines")
    fun createMedicine(
        @Body body: MedicineAddModel
    ): Call<PrescriptionDispensingModel>

    /**
     * from and to are page numbers here, unlike the date strings that getTakingMedicines takes.
     */
    @GET("/api/v2/patient/takingmedicines/dispensings")
    fun getDispensings(
        @Query("from") fromPage: Int,
        @Query("to") toPage: Int
    ): Call<List<PrescriptionTabModel>>

    /**
     * The record is addressed by both date and id, bound by name into the path. The date string
     * goes in URL-encoded as given, and its format is up to the caller.
     */
    @PUT("/api/v2/patient/takingmedicines/taking_medicines/{date}/{id}")
    fun updateTakingMedicine(
        @Path("date") date: String,
        @Path("id") id: Int,
        @Body body: TakingMedicineTimesModel
    ): Call<TakingMedicineTabModel>

    @HTTP(method = "PUT", path = "/api/v2/patient/takingmedicines/dispensings/{id}", hasBody = true)
    fun updateDispensingMedicines(
        @Path("id") id: Int,
        @Body body: List<PrescriptionMedicineModel>
    ): Call<List<PrescriptionMedicineModel>>

    @POST("/api/v2/patient/takingmedicines/taking_medicines/{date}")
    fun createTakingMedicine(
            @Path("date") date: String,
            @Body body: TakingMedicineTimesModel
    ): Call<TakingMedicineTabModel>

    @GET("/api/v2/patient/takingmedicines/taking_medicines")
    fun getTakingMedicines(
        @Query("from") fromDate: String,
        @Query("to") toDate: String
    ): Call<List<TakingMedicineTabModel>>

    @PATCH("/api/v2/patient/takingmedicines/medicines/{id}")
    fun finishMedicine(
        @Path("id") id: Int,
        @Body body: MedicineFinishBody
    ): Call<PrescriptionMedicineModel>

    @PATCH("/api/v2/patient/takingmedicines/dispensings/{id}")
    fun finishDispensing(
            @Path("id") id: Int,
            @Body body: MedicineFinishBody
    ): Call<PrescriptionDispensingModel>

    @POST("/api/v2/patient/takingmedicines/dispensings")
    fun createDispensing(@Body body: PrescriptionDispensingModel): Call<PrescriptionDispensingModel>

    @PUT("/api/v2/patient/takingmedicines/medicines/{id}")
    fun updateMedicine(
        @Path("id") id: Int,
        @Body body: PrescriptionMedicineModel
    ): Call<PrescriptionMedicineModel>

    @POST("/api/v2/patient/takingmedicines/dispensings/qr")
    fun postDispensingQr(
        @Body body: DispensingQrModel
    ): Call<DispensingQrModel>
}
