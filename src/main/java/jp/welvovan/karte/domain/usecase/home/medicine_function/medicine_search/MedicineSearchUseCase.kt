/*
 * Declares medicine search by keyword, returning one MedicineSearchModel through a Retrofit call.
 */
package jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_search

import jp.welvovan.karte.models.search.MedicineSearchModel

import retrofit2.Call

/**
 * 薬検索画面
 */
interface MedicineSearchUseCase {
    fun searchMedicine(keyword : String): Call<MedicineSearchModel>
}
