/*
 * Retrofit calls for medical facilities: search by conditions, fetch one facility, list subjects
 * and visiting hours, and read or register the patient's family doctor. Every method returns a
 * Retrofit Call, so the caller chooses whether to execute or enqueue it.
 */
package jp.welvovan.karte.infra.api.medical_institution

import jp.welvovan.karte.models.medical_institution.FacilityBusinessDaysModel
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.models.medical_institution.RegisteredFamilyDoctorModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsRequestModel
import jp.welvovan.karte.models.medical_institution.SearchMedicalInstitutionModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MedicalInstitutionApi {

    @POST("/api/v2/patient/medicalfacilities/facilities/search")
    fun searchFacilities(@Body request: SearchConditionsRequestModel): Call<SearchMedicalInstitutionModel>

    /**
     * getFacility and getFacilityByQrCode share this URL pattern, so both put their value in the
     * same path slot.
     */
    @GET("/api/v2/patient/medicalfacilities/facilities/{welvovanFacilityCode}")
    fun getFacility(@Path("welvovanFacilityCode") welvovanFacilityCode: String): Call<MedicalInstitutionModel>

    @GET("/api/v2/patient/familydoctor/search")
    fun getFamilyDoctors(): Call<List<RegisteredFamilyDoctorModel>>

    /**
     * Register sends the same model type that the family doctor search returns, so a fetched entry
     * can be posted back.
     */
    @POST("/api/v2/patient/familydoctor")
    fun registerFamilyDoctor(@Body familyDoctor: RegisteredFamilyDoctorModel): Call<Void>

    @GET("/api/v2/patient/medicalfacilities/facilities/{qrCode}")
    fun getFacilityByQrCode(@Path("qrCode") qrCode: String): Call<MedicalInstitutionModel>

    @GET("/api/v2/patient/medicalfacilities/subjects")
    fun getMedicalSubjects(): Call<List<MedicalSubjectsModel>>

    /**
     * partnerId is an Int path value, unlike the String codes used for facilities.
     */
    @GET("/api/v2/patient/medicalfacilities/facilities/visitinghours/partners/{partnerId}")
    fun getVisitingHours(@Path("partnerId") partnerId: Int): Call<FacilityBusinessDaysModel>
}
