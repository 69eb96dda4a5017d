/*
 * Sends the profile request to the repository's update call and returns it unexecuted, so the
 * caller runs it and reads the ProfileResponse.
 */
package jp.welvovan.karte.domain.usecase.profile

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.profile.ProfileRepository
import jp.welvovan.karte.models.profile.ProfileRequest
import jp.welvovan.karte.models.profile.ProfileResponse
import retrofit2.Call

class ProfileUseCaseImpl @Inject constructor(
    private val profileRepository: ProfileRepository
) : ProfileUseCase {
    override fun requestProfile(params: ProfileRequest): Call<ProfileResponse> = profileRepository.updateProfile(params)
}
