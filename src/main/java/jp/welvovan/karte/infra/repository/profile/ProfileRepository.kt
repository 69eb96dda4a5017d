/*
 * Declares a single profile update call that sends a ProfileRequest and returns an unexecuted
 * Retrofit Call.
 */
package jp.welvovan.karte.infra.repository.profile

import jp.welvovan.karte.models.profile.ProfileRequest
import jp.welvovan.karte.models.profile.ProfileResponse

import retrofit2.Call

interface ProfileRepository {
    fun updateProfile(body: ProfileRequest): Call<ProfileResponse>
}
