/*
 * Maps an integer filter code to a facility kind and its display string resource, with ALL as the
 * catch-all.
 */
package jp.welvovan.karte.models.medical_institution

import androidx.annotation.StringRes

import jp.welvovan.karte.R

/**
 * デフォルトは「ALL」
 * @property displayResId Int
 * @property typeInt Int
 * @constructor
 */
enum class FacilityType(@StringRes val displayResId: Int, val typeInt: Int) {
    ALL(R.string.medical_institution_system_name_all, 0),
    MEDICAL_INSTITUTION(R.string.medical_institution_system_name_medical_institution, 1),
    PHARMACY(R.string.medical_institution_system_name_pharmacy, 2);

    companion object {
        fun getFacilityType(typeInt: Int): FacilityType {
            // Codes 1 and 2 pick a specific kind, while 0 or any unknown code, such as 7, gives
            // ALL.
            return FacilityType.values().firstOrNull { typeInt == it.typeInt } ?: ALL
        }
    }
}
