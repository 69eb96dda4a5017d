/*
 * Wraps medicine and disease keyword searches. The query string is wrapped in a
 * SearchKeywordBodyModel, so both searches send it as a request body rather than in the URL, and
 * the unsent Retrofit Call is returned.
 */
package jp.welvovan.karte.infra.repository.search

import android.content.Context
import jp.welvovan.karte.infra.api.search.SearchApi
import jp.welvovan.karte.models.search.DiseasesSearchResultModel
import jp.welvovan.karte.models.search.MedicineSearchModel
import jp.welvovan.karte.models.search.SearchKeywordBodyModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class SearchRepositoryImpl(context: Context) : SearchRepository {

    private val api = ApiClientFactory.createApi(context, SearchApi::class.java)

    override fun searchMedicine(query: String): Call<MedicineSearchModel> =
        api.searchMedicines(SearchKeywordBodyModel(query))

    override fun searchDiseases(query: String): Call<List<DiseasesSearchResultModel>> =
        api.searchDiseases(SearchKeywordBodyModel(query))
}
