/*
 * Exposes the disease list, create and update calls, a whole-state save, keyword search and the
 * tiered category list. Each comes from either the diseases or the search repository as an
 * unexecuted Retrofit call. No state is kept, so the calls may run in any order.
 */
package jp.welvovan.karte.domain.usecase.diseases

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.diseases.DiseasesRepository
import jp.welvovan.karte.infra.repository.search.SearchRepository
import jp.welvovan.karte.models.diseases.DiseasesLevelResponse
import jp.welvovan.karte.models.diseases.DiseasesResponse
import jp.welvovan.karte.models.search.DiseasesSearchResultModel
import jp.welvovan.karte.presentation.ui.diseases.level.DiseasesLevelState
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState
import retrofit2.Call

/**
 * The suppression covers the cast of getDiseases' repository call to the list-of-responses type.
 * Because of erasure, a mismatched element type would only show when the list's elements are read.
 */
@Suppress("UNCHECKED_CAST")
class DiseasesUseCaseImpl @Inject constructor(
    private val diseasesRepository: DiseasesRepository,
    private val searchRepository: SearchRepository
) : DiseasesUseCase {
    override fun getDiseases(): Call<List<DiseasesResponse>> =
        diseasesRepository.getDiseases() as Call<List<DiseasesResponse>>

    /**
     * Saves the whole state in one call that returns no body, unlike registerDisease, which
     * returns the stored disease.
     */
    override fun updateDiseasesInfo(state: DiseasesInfoState): Call<Unit> = diseasesRepository.saveDiseasesInfo(state)

    // true: the disease is already stored and is updated; false: it is added.
    override fun registerDisease(isSubmit: Boolean, diseasesInfoState: DiseasesInfoState): Call<DiseasesResponse> =
        if (isSubmit) diseasesRepository.updateDisease(diseasesInfoState)
        else diseasesRepository.addDisease(diseasesInfoState)

    override fun searchDiseases(keyword: String): Call<List<DiseasesSearchResultModel>> =
        searchRepository.searchDiseases(keyword)

    // Without a state the top level of the often-selected list, else the children of its code.
    override fun getDiseasesLevels(state: DiseasesLevelState?): Call<List<DiseasesLevelResponse>> =
        state?.let { diseasesRepository.getDiseasesLevelsFor(it.categoryCode) } ?: diseasesRepository.getDiseasesLevels()
}
