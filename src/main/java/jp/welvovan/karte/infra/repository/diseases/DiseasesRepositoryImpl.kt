/*
 * Maps the disease screen's state to the diseases API and returns Retrofit calls that have not
 * been started. Adding and updating build the same request through request(state). Updating and
 * deleting also need the stored disease's id, which is read with !!.
 */
package jp.welvovan.karte.infra.repository.diseases

import android.content.Context
import jp.welvovan.karte.infra.api.diseases.DiseasesApi
import jp.welvovan.karte.models.diseases.DiseasesLevelResponse
import jp.welvovan.karte.models.diseases.DiseasesRegisterRequest
import jp.welvovan.karte.models.diseases.DiseasesResponse
import jp.welvovan.karte.network.ApiClientFactory
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState
import retrofit2.Call

class DiseasesRepositoryImpl(context: Context) : DiseasesRepository {

    private val api = ApiClientFactory.createApi(context, DiseasesApi::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun getDiseases(): Call<List<DiseasesResponse?>> = api.getDiseases() as Call<List<DiseasesResponse?>>

    // Removes the stored disease that the state holds.
    override fun saveDiseasesInfo(data: DiseasesInfoState): Call<Unit> = api.deleteDisease(data.id!!)

    override fun addDisease(disease: DiseasesInfoState): Call<DiseasesResponse> = api.addDisease(request(disease))

    override fun updateDisease(disease: DiseasesInfoState): Call<DiseasesResponse> =
        api.updateDisease(disease.id!!, request(disease))

    override fun getDiseasesLevels(): Call<List<DiseasesLevelResponse>> = api.getOftenSelectDiseases()

    override fun getDiseasesLevelsFor(diseasesCode: String): Call<List<DiseasesLevelResponse>> =
        api.getOftenSelectDiseasesByCode(diseasesCode)

    private fun request(state: DiseasesInfoState) = DiseasesRegisterRequest(
        diseaseStatus = state.diseaseType!!.statusId,
        diseaseStartYear = state.diseaseStartYear,
        diseaseStartMonth = state.diseaseStartMonth,
        diseaseEndYear = state.diseaseEndYear,
        diseaseEndMonth = state.diseaseEndMonth,
        memo = state.memo,
        diseaseLevel3CategoryCode = state.diseaseLevel3CategoryCode,
        diseaseLevel4CategoryCode = state.diseaseLevel4CategoryCode
    )
}
