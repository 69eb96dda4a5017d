/*
 * Immutable event that carries a dispensing model plus two flags, isNewRegister and
 * isPrescription.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel

@Keep
data class MedicineRegisterCompleteEvent(
    val isNewRegister: Boolean,
    val isPrescription: Boolean,
    val medicine: PrescriptionDispensingModel
)
