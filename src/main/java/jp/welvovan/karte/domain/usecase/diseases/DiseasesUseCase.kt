/*
 * Declares disease requests as Retrofit calls that the caller must execute or enqueue, taking
 * presentation-layer state objects such as DiseasesInfoState and DiseasesLevelState as request
 * input.
 */
package jp.welvovan.karte.domain.usecase.diseases

import jp.welvovan.karte.models.diseases.DiseasesLevelResponse
import jp.welvovan.karte.models.diseases.DiseasesResponse
import jp.welvovan.karte.models.search.DiseasesSearchResultModel
import jp.welvovan.karte.presentation.ui.diseases.level.DiseasesLevelState
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState

import retrofit2.Call

interface DiseasesUseCase {
    fun getDiseases()  : Call<List<DiseasesResponse>>
    fun updateDiseasesInfo(state: DiseasesInfoState) : Call<Unit>
    fun registerDisease(isSubmit: Boolean, diseasesInfoState: DiseasesInfoState) : Call<DiseasesResponse>
    fun searchDiseases(keyword : String): Call<List<DiseasesSearchResultModel>>
    fun getDiseasesLevels(state : DiseasesLevelState?): Call<List<DiseasesLevelResponse>>
    /**
     * The default forwards to getDiseasesLevels with the same state, so both return the same kind
     * of call unless an implementation overrides this one.
     */
    fun getOftenSelectedDiseases(state : DiseasesLevelState?): Call<List<DiseasesLevelResponse>> = getDiseasesLevels(state)
}
