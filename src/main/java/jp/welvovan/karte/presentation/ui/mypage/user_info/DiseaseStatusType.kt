/*
 * Pairs each disease status with a numeric ID and with the string, text color and background
 * resources used to show it. A companion lookup turns a stored ID back into a constant.
 */
package jp.welvovan.karte.presentation.ui.mypage.user_info

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import jp.welvovan.karte.R

/**
 * 傷病のステータスタイプ
 */
enum class DiseaseStatusType(
    val statusId: Int,
    @StringRes val titleRes: Int,
    @ColorRes val textColorRes: Int,
    @DrawableRes val bgRes: Int
) {
    HEALING(
        1,
        R.string.thh_material_status_healing,
        R.color.grey_7d7d7d,
        R.drawable.bg_thh_attribute_previous
    ),
    UNDER_TREATMENT(
        2,
        R.string.thh_material_status_present,
        R.color.grey_232323,
        R.drawable.bg_thh_attribute_present
    ),
    FOLLOW_UP(
        3,
        R.string.thh_material_status_previous,
        R.color.green_00995d,
        R.drawable.bg_thh_attribute_bou
    );

    companion object {
        /**
         * 指定のステータスIDからタイプを取得する（該当なしの場合は HEALING）
         */
        fun findByStatusId(statusId: Int): DiseaseStatusType {
            // This is a linear search over the constants. An unknown ID such as 0 or 4 returns
            // HEALING rather than null, so the result alone does not show whether the ID matched
            // status 1.
            return values().find { it.statusId == statusId } ?: HEALING
        }
    }
}
