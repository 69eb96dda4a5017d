/*
 * Fetches version information through VersionApi as an unsent Retrofit Call, on the host
 * getBaseUrl maps VersionApi to.
 */
package jp.welvovan.karte.infra.repository.version

import android.content.Context
import jp.welvovan.karte.infra.api.version.VersionApi
import jp.welvovan.karte.models.version.VersionModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class VersionRepositoryImpl(context: Context) : VersionRepository {

    private val api = ApiClientFactory.createApi(context, VersionApi::class.java)

    override fun getVersion(): Call<VersionModel> = api.getVersion()
}
