/*
 * Returns the repository's medicine search for the keyword as an unexecuted Retrofit call. The
 * keyword is passed unchanged, so an empty one is sent as it is.
 */
package jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_search

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.search.SearchRepository
import jp.welvovan.karte.models.search.MedicineSearchModel
import retrofit2.Call

class MedicineSearchUseCaseImpl @Inject constructor(
    private val searchRepository: SearchRepository
) : MedicineSearchUseCase {
    override fun searchMedicine(keyword: String): Call<MedicineSearchModel> = searchRepository.searchMedicine(keyword)
}
