package jp.welvovan.karte.infra.repository.medical_institution

import jp.welvovan.karte.models.medical_institution.FacilityBusinessDaysModel
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.models.medical_institution.RegisteredFamilyDoctorModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsRequestModel
import jp.welvovan.karte.models.medical_institution.SearchMedicalInstitutionModel
import retrofit2.Call

/**
 * 医療機関に関するデータの取得・保存を担当するリポジトリインターフェース
 */
interface MedicalInstitutionRepository {

    /**
     * 医療機関を登録する
     */
    fun saveMedicalInstitution(model: MedicalInstitutionModel): Call<Void?>

    /**
     * 登録済みの家族の医師一覧を取得する
     */
    fun getRegisteredFamilyDoctors(): Call<List<RegisteredFamilyDoctorModel?>>

    /**
     * 登録済みのかかりつけ医（個別の医療機関詳細）を取得する
     */
    fun getMedicalInstitution(customerId: String): Call<MedicalInstitutionModel?>

    /**
     * 登録済みの家族の医師を削除する
     */
    fun removeFamilyDoctor(customerId: Int): Call<*>?

    /**
     * 医療機関を検索する
     * @param postModel 検索条件データ
     * @return 検索結果
     */
    fun searchMedicalInstitutions(postModel: SearchConditionsRequestModel): Call<SearchMedicalInstitutionModel>

    /**
     * 医科診療科目一覧を取得する
     */
    fun getMedicalSubjects(): Call<List<MedicalSubjectsModel>>

    /**
     * 医療機関コードを元に施設情報・病院詳細を取得する
     */
    fun getMedicalInstitutionByCode(code: String): Call<MedicalInstitutionModel?>

    /**
     * 薬局（パートナーID）の営業日と休業日を取得する
     */
    fun getVisitingHours(partnerId: Int): Call<FacilityBusinessDaysModel>
}
