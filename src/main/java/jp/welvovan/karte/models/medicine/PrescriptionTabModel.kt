/*
 * Holds one dispensing date with its dispensings; Gson reads the JSON key dispensing_date into
 * dispensingDate.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PrescriptionTabModel(@SerializedName("dispensing_date") val dispensingDate: String,
                                val dispensings: List<PrescriptionDispensingModel>): Serializable
