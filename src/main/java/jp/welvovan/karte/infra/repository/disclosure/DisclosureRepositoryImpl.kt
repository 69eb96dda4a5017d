/*
 * Sends disclosure data to the patients API and reads a partner group, as Retrofit calls that have
 * not been started. validateDisclosure and submitDisclosure post the same model, one to the
 * validate endpoint and one to the add endpoint.
 */
package jp.welvovan.karte.infra.repository.disclosure

import android.content.Context
import jp.welvovan.karte.infra.api.disclosure.DisclosureApi
import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class DisclosureRepositoryImpl(context: Context) : DisclosureRepository {

    private val api = ApiClientFactory.createApi(context, DisclosureApi::class.java)

    override fun validateDisclosure(postModel: ValidateDisclosureModel): Call<Void> = api.validatePatients(postModel)

    override fun submitDisclosure(postModel: ValidateDisclosureModel): Call<Void> = api.addPatients(postModel)

    // customerId is the group code.
    override fun getDisclosure(customerId: String): Call<DisclosureModel> = api.getPartnerGroup(customerId)
}
