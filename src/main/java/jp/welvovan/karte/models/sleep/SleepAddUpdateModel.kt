/*
 * Request body for adding or updating sleep: a date plus its entries, serialized under record_date
 * and record_data.
 */
package jp.welvovan.karte.models.sleep

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class SleepAddUpdateModel(
        @SerializedName("record_date")
        val recordDate : String,
        @SerializedName("record_data")
        val recordData: SleepAddUpdateRecordDataModel
) : Serializable
