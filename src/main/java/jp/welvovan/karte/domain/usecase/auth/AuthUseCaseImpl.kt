/*
 * Forwards auth calls to three repositories. The new-user type goes to preferences and the patient
 * fetch to the patient repository. Registration and token requests go to the auth repository,
 * whose results are cast to typed Retrofit calls.
 */
package jp.welvovan.karte.domain.usecase.auth

import connection.ConnectionModel
import javax.inject.Inject
import jp.welvovan.karte.constants.NewUserInfoType
import jp.welvovan.karte.infra.repository.auth.AuthRepository
import jp.welvovan.karte.infra.repository.patient.PatientRepository
import jp.welvovan.karte.infra.repository.preference.user_info.UserInfoPreferencesRepository
import jp.welvovan.karte.models.patient.PatientModel
import jp.welvovan.karte.models.user.NewRegisterResponseModel
import retrofit2.Call

/**
 * This covers the casts below. The type argument is not checked at run time, so a mismatch shows
 * up only as a ClassCastException where the response body is used.
 */
@Suppress("UNCHECKED_CAST")
class AuthUseCaseImpl @Inject constructor(
    private val userInfoPreferencesRepository: UserInfoPreferencesRepository,
    private val patientRepository: PatientRepository,
    private val authRepository: AuthRepository
) : AuthUseCase {
    /**
     * Nothing happens beyond delegating; the stored type lives in the preferences repository.
     */
    override fun setUserInfoType(userType: NewUserInfoType) = userInfoPreferencesRepository.setNewUserInfoType(userType)

    override fun getUserInfoType(): NewUserInfoType = userInfoPreferencesRepository.getNewUserInfoType()

    override fun resetUserInfoType() = userInfoPreferencesRepository.clearNewUserInfoType()

    // The patient of the given access token (the docomo login has no stored token yet).
    override fun fetchPatient(karteId: String): Call<PatientModel> = patientRepository.getPatientById(karteId)

    override fun registerNewUser(userId: String, pinCode: String): Call<NewRegisterResponseModel> =
        authRepository.registerNewUser(userId, pinCode) as Call<NewRegisterResponseModel>

    override fun fetchRegisterStatus(registerToken: String): Call<ConnectionModel> =
        authRepository.requestAuthToken(registerToken) as Call<ConnectionModel>
}
