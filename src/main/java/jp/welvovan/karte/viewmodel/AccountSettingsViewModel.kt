/*
 * Holds the patient account settings model and the Retrofit endpoint that saves it. Patient and
 * UserData are the editable in-memory form. BaseRequest is the body sent by updatePatient, with
 * the name, birthday and sex nested under a JSON user object beside height and weight.
 */
package jp.welvovan.karte.viewmodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import jp.welvovan.karte.models.UserModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Query

class AccountSettingsViewModel {
    companion object {
        @Keep data class Patient(var height: Number?, var weight: Number?, var user: UserData) {
            /**
             * Also copies UserData, so editing the returned Patient's user leaves this instance's
             * user unchanged.
             */
            fun copy(): Patient {
                return Patient(this.height, this.weight, this.user.copy())
            }

            /**
             * Compares height, weight and the four user fields one at a time. This overload takes
             * a Patient, so == still uses the generated data-class equality.
             */
            fun equals(target: Patient): Boolean {
                return (this.height == target.height &&
                        this.weight == target.weight &&
                        this.user.name_family == target.user.name_family &&
                        this.user.name_given == target.user.name_given &&
                        this.user.birthday == target.user.birthday &&
                        this.user.sex == target.user.sex)
            }
        }

        @Keep data class UserData(var name_family: String?, var name_given: String?, var birthday: String?, var sex: Int?)
    }

    /**
     * Both must be assigned before their first read, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var oldPatientData: Patient;
    lateinit var currentPatientData: Patient;

    interface InterfaceAccountSettings {
        @PUT("/api/v2/patient")
        fun updatePatient(@Query("access_token") accessToken: String, @Body patientData: BaseRequest): Call<UserModel.UserDataResponse>
    }

    @Keep
    class BaseRequest(_height: Number, _wait: Number, _name_family: String, _name_given: String,
                      _birthday: String, _sex: Int
    ) {
        internal var height: Number? = _height
        /**
         * The weight field is filled from the _wait argument.
         */
        internal var weight: Number? = _wait
        @SerializedName("user")
        var user: UserData = UserData(_name_family, _name_given, _birthday, _sex)
    }
}
