/*
 * Declares the disease-history calls. Saving, adding and updating all take the presentation-layer
 * state object rather than a separate request model.
 */
package jp.welvovan.karte.infra.repository.diseases

import jp.welvovan.karte.models.diseases.DiseasesLevelResponse
import jp.welvovan.karte.models.diseases.DiseasesResponse
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState
import retrofit2.Call

interface DiseasesRepository {

    // 病歴一覧を取得
    fun getDiseases(): Call<List<DiseasesResponse?>>

    fun saveDiseasesInfo(data: DiseasesInfoState): Call<Unit>

    fun addDisease(disease: DiseasesInfoState): Call<DiseasesResponse>

    fun updateDisease(disease: DiseasesInfoState): Call<DiseasesResponse>

    // 病状一覧を「すべて」取得
    fun getDiseasesLevels(): Call<List<DiseasesLevelResponse>>

    // 指定した病名コードに紐づく病状のみ取得
    fun getDiseasesLevelsFor(diseasesCode: String): Call<List<DiseasesLevelResponse>>
}
