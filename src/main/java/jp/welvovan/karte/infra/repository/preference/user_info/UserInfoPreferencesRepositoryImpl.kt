/*
 * Stores the kind of account being registered as its int type code in a private preferences file,
 * and maps that code back to a NewUserInfoType on read.
 */
package jp.welvovan.karte.infra.repository.preference.user_info

import android.content.Context
import jp.welvovan.karte.constants.NewUserInfoType

/** Which kind of account (Welvovan or Docomo) is being registered, by its type number. */
class UserInfoPreferencesRepositoryImpl(context: Context) : UserInfoPreferencesRepository {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun setNewUserInfoType(type: NewUserInfoType) {
        preferences.edit().putInt(KEY_NEW_USER_INFO_TYPE, type.type).apply()
    }

    // With none stored, a Welvovan account.
    override fun getNewUserInfoType(): NewUserInfoType {
        val type = preferences.getInt(KEY_NEW_USER_INFO_TYPE, NewUserInfoType.WELVOVAN_USER.type)
        // A stored code that matches no entry also falls back to the default entry, so the read
        // never fails.
        return NewUserInfoType.values().firstOrNull { it.type == type } ?: NewUserInfoType.WELVOVAN_USER
    }

    override fun clearNewUserInfoType() {
        // Once the key is removed, the next read returns the default.
        preferences.edit().remove(KEY_NEW_USER_INFO_TYPE).apply()
    }

    private companion object {
        const val PREFS_NAME = "user_info_preferences"
        const val KEY_NEW_USER_INFO_TYPE = "new_user_info_type"
    }
}
