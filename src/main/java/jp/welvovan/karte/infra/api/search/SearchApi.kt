/*
 * Posts a keyword body to search medicine masters or diseases. The medicine search answers one
 * model, while the disease search answers a list.
 */
package jp.welvovan.karte.infra.api.search

import jp.welvovan.karte.models.search.DiseasesSearchResultModel
import jp.welvovan.karte.models.search.MedicineSearchModel
import jp.welvovan.karte.models.search.SearchKeywordBodyModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SearchApi {
    @POST("/api/v2/patient/medicines/masters")
    fun searchMedicines(
        @Body body: SearchKeywordBodyModel
    ): Call<MedicineSearchModel>

    @POST("/api/v2/diseases/search")
    fun searchDiseases(
        @Body body: SearchKeywordBodyModel
    ): Call<List<DiseasesSearchResultModel>>
}
