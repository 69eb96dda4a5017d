/*
 * Maps a class-code and index pair to a meal slot and the string resource for its title.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.StringRes

import jp.welvovan.karte.R

/**
 * 該当するものがなければ MORNING
 */
enum class OldFoodImageIndexType(val classType: String, val indexType: Int, @StringRes val titleRes: Int) {
    MORNING("1", 1, R.string.foods_time_morning),
    NOON("2", 1, R.string.foods_time_noon),
    NIGHT("3", 1, R.string.foods_time_night),
    SNACK1("4", 1, R.string.foods_time_snack1),
    SNACK2("4", 2, R.string.foods_time_snack2),
    /**
     * Class "4" is shared by three snack slots, which only indexType values 1 to 3 tell apart.
     */
    SNACK3("4", 3, R.string.foods_time_snack3);

    companion object {
        fun fromIndexType(classType: String, indexType: Int): OldFoodImageIndexType {
            // Both fields must match: ("4", 2) yields SNACK2, but ("1", 2) matches nothing and
            // falls back to MORNING.
            return OldFoodImageIndexType.values().firstOrNull { it.classType == classType && it.indexType == indexType } ?: MORNING
        }
    }
}
