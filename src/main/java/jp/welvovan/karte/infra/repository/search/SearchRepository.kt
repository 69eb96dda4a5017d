/*
 * Declares text search over medicines and diseases; medicine results come back as one model,
 * disease results as a list.
 */
package jp.welvovan.karte.infra.repository.search

import jp.welvovan.karte.models.search.DiseasesSearchResultModel
import jp.welvovan.karte.models.search.MedicineSearchModel

import retrofit2.Call

interface SearchRepository {
    fun searchMedicine(query: String): Call<MedicineSearchModel>
    fun searchDiseases(query: String): Call<List<DiseasesSearchResultModel>>
}
