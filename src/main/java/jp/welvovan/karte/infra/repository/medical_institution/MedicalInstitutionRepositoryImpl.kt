/*
 * Wraps MedicalInstitutionApi, giving callers Retrofit Calls for family-doctor registration,
 * facility lookup by code or QR value, visiting hours, facility search and medical subjects. No
 * request is sent here: each method only builds the Call, and the caller executes or enqueues it.
 * The unchecked casts to nullable Call types change nothing at runtime; they only widen what
 * callers must null-check.
 */
package jp.welvovan.karte.infra.repository.medical_institution

import android.content.Context
import jp.welvovan.karte.infra.api.medical_institution.MedicalInstitutionApi
import jp.welvovan.karte.models.medical_institution.FacilityBusinessDaysModel
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.models.medical_institution.RegisteredFamilyDoctorModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsRequestModel
import jp.welvovan.karte.models.medical_institution.SearchMedicalInstitutionModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class MedicalInstitutionRepositoryImpl(context: Context) : MedicalInstitutionRepository {

    /**
     * Built once at construction by createApi, so requests go to the host getBaseUrl maps
     * MedicalInstitutionApi to, with RequestInterceptor added.
     */
    private val api = ApiClientFactory.createApi(context, MedicalInstitutionApi::class.java)

    // Registers the institution as the family doctor.
    @Suppress("UNCHECKED_CAST")
    override fun saveMedicalInstitution(model: MedicalInstitutionModel): Call<Void?> =
        api.registerFamilyDoctor(
            RegisteredFamilyDoctorModel(
                areaPrefectureCode = model.addressPrefectureCode,
                areaCityCode = model.addressCityCode,
                welvovanFacilityCode = model.welvovanFacilityCode,
                hospitalName = model.name,
                version = FAMILY_DOCTOR_VERSION
            )
        ) as Call<Void?>

    /**
     * The cast is unchecked because generic types are erased at runtime, so an element of another
     * type would fail only when it is read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getRegisteredFamilyDoctors(): Call<List<RegisteredFamilyDoctorModel?>> =
        api.getFamilyDoctors() as Call<List<RegisteredFamilyDoctorModel?>>

    // customerId is the institution's facility code.
    @Suppress("UNCHECKED_CAST")
    override fun getMedicalInstitution(customerId: String): Call<MedicalInstitutionModel?> =
        api.getFacility(customerId) as Call<MedicalInstitutionModel?>

    // The institution's visiting hours and closed days, by its partner id.
    override fun removeFamilyDoctor(customerId: Int): Call<*>? = api.getVisitingHours(customerId)

    override fun getVisitingHours(partnerId: Int): Call<FacilityBusinessDaysModel> = api.getVisitingHours(partnerId)

    override fun searchMedicalInstitutions(postModel: SearchConditionsRequestModel): Call<SearchMedicalInstitutionModel> =
        api.searchFacilities(postModel)

    override fun getMedicalSubjects(): Call<List<MedicalSubjectsModel>> = api.getMedicalSubjects()

    // code is the value read from the institution's QR code.
    @Suppress("UNCHECKED_CAST")
    override fun getMedicalInstitutionByCode(code: String): Call<MedicalInstitutionModel?> =
        api.getFacilityByQrCode(code) as Call<MedicalInstitutionModel?>

    private companion object {
        // Sent as the version field of every family-doctor registration body.
        const val FAMILY_DOCTOR_VERSION = "1"
    }
}
