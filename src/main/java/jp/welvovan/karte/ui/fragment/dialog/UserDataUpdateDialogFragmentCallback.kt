/*
 * Callback contract for receiving a user data response or a dialog close.
 */
package jp.welvovan.karte.ui.fragment.dialog

import jp.welvovan.karte.models.UserModel

interface UserDataUpdateDialogFragmentCallback {
    fun onUserDataResponse(response: UserModel.UserDataResponse)
    fun onDialogClosed()
}
