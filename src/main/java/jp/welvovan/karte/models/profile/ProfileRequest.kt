/*
 * Builds a profile request from a ProfileState, nesting the name, birthday and gender into a
 * UserRequestModel.
 */
package jp.welvovan.karte.models.profile

import androidx.annotation.Keep

import jp.welvovan.karte.presentation.ui.mypage.user_info.ProfileState

@Keep
data class ProfileRequest(
    val height            : Number,
    val weight            : Number,
    val user              : UserRequestModel
){

    /**
     * Copies height and weight directly; the state's gender value becomes the user's sex field.
     */
    constructor(profile: ProfileState): this(
        height = profile.height,
        weight = profile.weight,
        user = UserRequestModel(
            lastName  = profile.lastName,
            firstName = profile.firstName,
            birthday  = profile.birthday,
            sex       = profile.gender
        )
    )

}
