/*
 * Holds one row of the medicine tab screen: a list type, an id, a date string and a
 * TakingMedicineTimesModel. Equality and hashing use only type, date and medicine, so two rows
 * that differ just in id compare equal.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep

import java.io.Serializable

@Keep()
data class TakingMedicineTabScreenModel(
    var type: MedicineListType = MedicineListType.NOT_EMPTY_LIST,
    var id: Int = 0,
    var date: String = "",
    var medicine: TakingMedicineTimesModel = TakingMedicineTimesModel()

) : Serializable {

    // idは比較対象に含めない
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TakingMedicineTabScreenModel

        if (type != other.type) return false
        if (date != other.date) return false
        if (medicine != other.medicine) return false

        return true
    }

    // idはハッシュ計算に含めない
    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, so rows that are equal always get the
        // same hash, and changing id never moves a row in a hash set.
        var result = type.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + medicine.hashCode()
        return result
    }
}
