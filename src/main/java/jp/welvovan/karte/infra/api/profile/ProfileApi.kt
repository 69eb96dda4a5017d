/*
 * Updates the patient's profile with a PUT to the same path that PatientApi reads with GET.
 */
package jp.welvovan.karte.infra.api.profile

import jp.welvovan.karte.models.profile.ProfileRequest
import jp.welvovan.karte.models.profile.ProfileResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

interface ProfileApi {
    @PUT("/api/v2/patient")
    fun updateProfile(
            @Body body: ProfileRequest
    ): Call<ProfileResponse>
}
