/*
 * Parcelable holder of a user's profile: account type, user ID, names, height, weight, a birthday
 * string and an integer gender code.
 */
package jp.welvovan.karte.presentation.ui.mypage.user_info

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProfileState(
    val accountType: Int,
    val userId: String,
    val lastName: String,
    val firstName: String,
    val height: Float,
    val weight: Float,
    val birthday: String,
    val gender: Int
) : Parcelable
