/*
 * Contract for sign-up work: it holds a new-user info type and builds Retrofit calls for a
 * patient, a user registration and its status.
 */
package jp.welvovan.karte.domain.usecase.auth

import connection.ConnectionModel
import jp.welvovan.karte.constants.NewUserInfoType
import jp.welvovan.karte.models.patient.PatientModel
import jp.welvovan.karte.models.user.NewRegisterResponseModel
import retrofit2.Call

interface AuthUseCase {
    fun setUserInfoType(userType: NewUserInfoType)
    fun getUserInfoType(): NewUserInfoType
    fun resetUserInfoType()
    /**
     * This and the next two defaults only forward to the setter, getter and reset, so implementers
     * supply those three methods alone.
     */
    fun execute(userType: NewUserInfoType) = setUserInfoType(userType)
    fun fetchNewUserInfoType(): NewUserInfoType = getUserInfoType()
    fun clearNewUserInfoType() = resetUserInfoType()
    fun fetchPatient(karteId: String): Call<PatientModel>
    fun registerNewUser(userId: String, pinCode: String): Call<NewRegisterResponseModel>
    fun fetchRegisterStatus(registerToken: String): Call<ConnectionModel>
}
