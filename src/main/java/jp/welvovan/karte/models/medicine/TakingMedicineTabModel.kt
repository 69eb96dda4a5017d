/*
 * A dated entry with an id, an integer status and its taking_medicine_times list; date and status
 * must be passed, and the list defaults to empty.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class TakingMedicineTabModel(val id: Int = 0,
                                  val date: String,
                                  val status: Int,
                                  @SerializedName("taking_medicine_times")
                                  val takingMedicineTimes: List<TakingMedicineTimesModel> = listOf()) : Serializable
