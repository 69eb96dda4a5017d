/*
 * Routes the medical-institution screens' lookups, search and family-doctor registration to one
 * repository, each as an unexecuted Retrofit call. Several answer types have nullable bodies or
 * elements, so callers must allow for an empty institution or family-doctor entry. Saving an
 * institution returns no body.
 */
package jp.welvovan.karte.domain.usecase.mypage.search_medical_institution

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.medical_institution.MedicalInstitutionRepository
import jp.welvovan.karte.models.medical_institution.FacilityBusinessDaysModel
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.models.medical_institution.RegisteredFamilyDoctorModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsRequestModel
import jp.welvovan.karte.models.medical_institution.SearchMedicalInstitutionModel
import retrofit2.Call

class MedicalInstitutionUseCaseImpl @Inject constructor(
    private val medicalInstitutionRepository: MedicalInstitutionRepository
) : MedicalInstitutionUseCase {
    // The registered family doctors.
    override fun getFacilityList(): Call<List<RegisteredFamilyDoctorModel?>> =
        medicalInstitutionRepository.getRegisteredFamilyDoctors()

    /**
     * The id string is passed on unchanged, and the answer body may be null.
     */
    override fun getInstitutionDetail(id: String): Call<MedicalInstitutionModel?> =
        medicalInstitutionRepository.getMedicalInstitution(id)

    // The institution of a scanned QR code.
    override fun getInstitutionReviews(ids: String): Call<MedicalInstitutionModel?> =
        medicalInstitutionRepository.getMedicalInstitutionByCode(ids)

    /**
     * The conditions model is sent as it is, and the answer wraps the search results.
     */
    override fun searchInstitutions(conditions: SearchConditionsRequestModel): Call<SearchMedicalInstitutionModel> =
        medicalInstitutionRepository.searchMedicalInstitutions(conditions)

    // The medical subjects the search conditions offer.
    override fun getSavedConditions(): Call<List<MedicalSubjectsModel>> = medicalInstitutionRepository.getMedicalSubjects()

    /**
     * Must be called from a coroutine, but it still returns an unexecuted call: the visiting-hours
     * request for the int id.
     */
    override suspend fun getBusinessDays(id: Int): Call<FacilityBusinessDaysModel> =
        medicalInstitutionRepository.getVisitingHours(id)

    // Registers the institution as a family doctor.
    override fun saveInstitution(conditions: MedicalInstitutionModel): Call<Void?> =
        medicalInstitutionRepository.saveMedicalInstitution(conditions)
}
