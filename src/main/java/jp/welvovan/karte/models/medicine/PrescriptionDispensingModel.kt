/*
 * Models one dispensing record and its medicines, mapped by Gson from snake_case keys. Every
 * property has a default, so a bare instance has id 0, which isNew reports as new.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import util.Logger

@Keep
data class PrescriptionDispensingModel(
        var id: Int = 0,
        @SerializedName("dispensing_date") var dispensingDate: String = "",
        @SerializedName("prescribing_institution_name") var prescribingInstitutionName: String = "",
        @SerializedName("dispensing_institution_name") var dispensingInstitutionName: String = "",
        var medicines: List<PrescriptionMedicineModel> = emptyList(),
        @SerializedName("qr_flag") var qrFlag: Int = 0,
        @SerializedName("force_save_flag") var forceSaveFlag: Int = 0
) : Serializable {
    fun isNew() = id == 0

    // True when no medicine has a taking status of 0 or 1
    fun isAllMedicineFinish() = medicines.none { it.takingMedicineStatus == 0 || it.takingMedicineStatus == 1 }

    fun showEmojiTextView() = qrFlag == 0

    /**
     * Replaces the medicine at index when it exists, otherwise appends it, returning true only for
     * the append; for example, with 2 medicines index 1 updates, while index 5 appends at position
     * 2, not 5.
     */
    fun setMedicines(index: Int, medicine: PrescriptionMedicineModel): Boolean {
        // Copying into a new list lets medicines stay a read-only List and swaps the whole
        // reference at once.
        val newItems = mutableListOf<PrescriptionMedicineModel>()
        newItems.addAll(medicines)
        val isAdd: Boolean
        if (newItems.size > index) {
            Logger.debug("### 処方情報を更新 index:[${index}] medicine:[${medicine}] ###")
            newItems[index] = medicine
            isAdd = false
        } else {
            Logger.debug("### 処方情報を追加 index:[${index}] medicine:[${medicine}] ###")
            newItems.add(medicine)
            isAdd = true
        }
        medicines = newItems

        return isAdd
    }
}
