/*
 * Pairs a record_date string with a record_data payload of food images, serialized under those
 * JSON keys.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class FoodUpdateModel(
        @SerializedName("record_date") val recordDate: String,
        @SerializedName("record_data") val recordData: FoodUpdateRecordDataModel
) : Serializable {}
