/*
 * Declares linking a cooperation service by URL, with an untyped response, and listing
 * CooperationModel entries.
 */
package jp.welvovan.karte.domain.usecase.mypage.cooperation

import jp.welvovan.karte.models.devices.CooperationModel

import retrofit2.Call

/**
 * 連携画面
 */
interface CooperationUseCase {
    fun linkCooperationService(url: String): Call<Any>
    fun getCooperations() :Call<List<CooperationModel>>

}
