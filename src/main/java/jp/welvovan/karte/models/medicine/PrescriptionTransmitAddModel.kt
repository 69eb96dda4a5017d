/*
 * Pairs a record date with the prescriptions to add, which Gson writes under the keys record_date
 * and record_data.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class PrescriptionTransmitAddModel(@SerializedName("record_date") val recordDate: String,
                                   @SerializedName("record_data") val recordData: PrescriptionsAddModel): Serializable
