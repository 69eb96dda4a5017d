/*
 * Holds the models and the per-field completion flags for registering a new user's account
 * information.
 */
package jp.welvovan.karte.viewmodel

import jp.welvovan.karte.models.LoginModel
import jp.welvovan.karte.models.UserModel

class NewUserInformationRegistrationViewModel {

    val loginModel: LoginModel = LoginModel()

    val userModel: UserModel = UserModel()

    /**
     * Reading userData before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var userData: UserModel.AccountInformationRegistrationRequest
    val userDataChecked: LinkedHashMap<UserData, Boolean>

    constructor() {
        // The five flags start false in insertion order; Weight has no entry, so looking it up
        // returns null.
        userDataChecked = linkedMapOf(
            UserData.FamilyName to false,
            UserData.GivenName to false,
            UserData.Height to false,
            UserData.Birthday to false,
            UserData.Sex to false
        )
    }

    /**
     * rawValue gives each gender its integer code, 1 or 2.
     */
    enum class GenderType(val rawValue: Int) {
        Male(1), Female(2)
    }

    enum class UserData {
        FamilyName,
        GivenName,
        Height,
        Weight,
        Birthday,
        Sex
    }
}
