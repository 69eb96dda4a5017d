/*
 * Parcelable bundle of the profile and its disease list for this screen.
 */
package jp.welvovan.karte.presentation.ui.mypage.user_info

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserInfoState(
    val profile: ProfileState,
    val diseases: List<DiseasesInfoState>
) : Parcelable
