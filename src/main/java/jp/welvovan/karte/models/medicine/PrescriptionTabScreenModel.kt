/*
 * One prescription-tab screen row made of a list type, a date and one dispensing, defaulting to a
 * non-empty-list row with an empty date.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PrescriptionTabScreenModel(var type: MedicineListType = MedicineListType.NOT_EMPTY_LIST
                                      , var date: String = ""
                                      , var medicine: PrescriptionDispensingModel = PrescriptionDispensingModel()): Serializable {

    /**
     * Equal only when the runtime classes match exactly and type, date and medicine are all equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PrescriptionTabScreenModel

        if (type != other.type) return false
        if (date != other.date) return false
        if (medicine != other.medicine) return false

        return true
    }

    /**
     * Combines the three fields with multiplier 31, in the order equals compares them, so equal
     * rows hash alike; the fields are var, so mutating one changes the hash.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + medicine.hashCode()
        return result
    }
}
