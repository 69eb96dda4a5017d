/*
 * One medicine's taking result, with its id, medicine id, name, dose unit name and
 * taking_medicine_status, plus a separate status and volume.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only status lacks a default, so every construction must pass it; volume is held as text
 * defaulting to "0", and doseUnitName, status and volume are var.
 */
@Keep
data class TakingMedicineResultsModel(val id: Int = 0,
                                      @SerializedName("medicine_id") val medicineId: Int = 0,
                                      val name: String = "",
                                      @SerializedName("dose_unit_name") var doseUnitName: String = "",
                                      @SerializedName("taking_medicine_status") val takingMedicineStatus: Int = 0,
                                      var status: Int,
                                      var volume: String = "0"): Serializable
