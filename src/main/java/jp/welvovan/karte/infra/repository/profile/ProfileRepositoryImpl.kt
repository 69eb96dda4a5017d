/*
 * Sends profile updates through ProfileApi and returns the unsent Retrofit Call, whose body is
 * parsed as ProfileResponse; createApi builds the client once per instance.
 */
package jp.welvovan.karte.infra.repository.profile

import android.content.Context
import jp.welvovan.karte.infra.api.profile.ProfileApi
import jp.welvovan.karte.models.profile.ProfileRequest
import jp.welvovan.karte.models.profile.ProfileResponse
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class ProfileRepositoryImpl(context: Context) : ProfileRepository {

    private val api = ApiClientFactory.createApi(context, ProfileApi::class.java)

    override fun updateProfile(body: ProfileRequest): Call<ProfileResponse> = api.updateProfile(body)
}
