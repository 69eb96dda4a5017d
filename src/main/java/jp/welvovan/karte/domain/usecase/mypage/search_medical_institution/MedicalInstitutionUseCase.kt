/*
 * Declares medical institution requests: listing registered facilities, reading details and
 * reviews, searching by conditions, reading saved conditions and business days, and updating the
 * favorite flag. Each request returns a Retrofit call. Because getBusinessDays is also suspending,
 * it can only be called from a coroutine. Several response types are nullable, so callers must
 * handle an empty body.
 */
package jp.welvovan.karte.domain.usecase.mypage.search_medical_institution

import jp.welvovan.karte.models.medical_institution.FacilityBusinessDaysModel
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.models.medical_institution.RegisteredFamilyDoctorModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsRequestModel
import jp.welvovan.karte.models.medical_institution.SearchMedicalInstitutionModel

import retrofit2.Call

/**
 * 医療機関画面
 */
interface MedicalInstitutionUseCase {

    //医療機関一覧
    fun getFacilityList(): Call<List<RegisteredFamilyDoctorModel?>>

    //医療機関詳細
    fun getInstitutionDetail(id: String): Call<MedicalInstitutionModel?>

    //複数の医療機関のレビュー
    fun getInstitutionReviews(ids: String): Call<MedicalInstitutionModel?>

    //医療機関検索
    fun searchInstitutions(conditions: SearchConditionsRequestModel): Call<SearchMedicalInstitutionModel>
    /**
     * Lets an instance be called directly, as useCase(conditions). The default forwards to
     * searchInstitutions, so both forms run the same search.
     */
    operator fun invoke(conditions: SearchConditionsRequestModel): Call<SearchMedicalInstitutionModel> = searchInstitutions(conditions)

    //お気に入り検索条件
    fun getSavedConditions(): Call<List<MedicalSubjectsModel>>


    //医療機関の営業日と施設情報を取得します。
    suspend fun getBusinessDays(id: Int) :Call<FacilityBusinessDaysModel>

    //お気に入りフラグの更新
    fun saveInstitution(conditions: MedicalInstitutionModel): Call<Void?>

}
