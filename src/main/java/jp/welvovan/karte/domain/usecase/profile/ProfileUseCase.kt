/*
 * Declares one profile request that sends a ProfileRequest and yields a Retrofit call typed to
 * ProfileResponse.
 */
package jp.welvovan.karte.domain.usecase.profile

import jp.welvovan.karte.models.profile.ProfileRequest
import jp.welvovan.karte.models.profile.ProfileResponse

import retrofit2.Call

interface ProfileUseCase {
    fun requestProfile(params: ProfileRequest): Call<ProfileResponse>
}
