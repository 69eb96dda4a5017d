/*
 * Holds a date, an index and a TakingMedicineTabModel together as one immutable event value, with
 * no Serializable support.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep
import jp.welvovan.karte.models.medicine.TakingMedicineTabModel

@Keep
data class TakingMedicineRegisterCompleteEvent(val date: String,
                                               val index: Int,
                                               val medicine: TakingMedicineTabModel)
