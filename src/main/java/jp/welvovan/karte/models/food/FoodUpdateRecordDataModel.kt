/*
 * Carries the food_images list nested inside the record_data object of FoodUpdateModel.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class FoodUpdateRecordDataModel(
        @SerializedName("food_images") val foodImages: List<FoodImageModel>
) : Serializable
