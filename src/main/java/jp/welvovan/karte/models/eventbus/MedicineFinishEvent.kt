/*
 * Immutable event that names a medicine by its dispensing id and medicine id, with models
 * optionally attached.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel

/**
 * Both model fields default to null, so a sender may pass the two ids alone.
 */
@Keep
data class MedicineFinishEvent(
    val dispensingId: Int,
    val medicineId: Int,
    val medicine: PrescriptionMedicineModel? = null,
    val allMedicine: PrescriptionDispensingModel? = null
)
