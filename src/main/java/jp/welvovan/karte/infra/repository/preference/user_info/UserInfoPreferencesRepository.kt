/*
 * Declares storage for one NewUserInfoType value, which can be set, read back, or cleared.
 */
package jp.welvovan.karte.infra.repository.preference.user_info

import jp.welvovan.karte.constants.NewUserInfoType

interface UserInfoPreferencesRepository {
    fun setNewUserInfoType(type: NewUserInfoType)
    fun getNewUserInfoType(): NewUserInfoType
    fun clearNewUserInfoType()
}
