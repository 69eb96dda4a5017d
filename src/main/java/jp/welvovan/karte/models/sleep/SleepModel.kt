/*
 * Sleep record pairing a date with its data, read from the JSON keys record_date and record_data.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class SleepModel(
    val id: String = "",
    @SerializedName("record_date") val recordDate: String,
    @SerializedName("record_data") val recordData: SleepRecordDataModel,
) : Serializable
