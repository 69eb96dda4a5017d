/*
 * Holds one food photo entry mapped from snake_case JSON keys; only its class and index are
 * required, and the time, image, thumbnail and comment default to null.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class FoodImageModel(
        @SerializedName("food_image_class") val foodImageClass: String,
        @SerializedName("food_image_index") val foodImageIndex: Int,
        @SerializedName("food_image_time") val foodImageTime: String? = null,
        @SerializedName("food_image") val foodImage: String? = null,
        @SerializedName("food_image_thumbnail") val foodImageThumbnail: String? = null,
        @SerializedName("food_image_comment") val foodImageComment: String? = null
) : Serializable {

    /**
     * Folds all six constructor properties with the factor 31, matching the fields the data class
     * compares, and uses 0 for each null field so absent values still hash consistently.
     */
    override fun hashCode(): Int {
        var result = foodImageClass.hashCode()
        result = 31 * result + foodImageIndex
        result = 31 * result + (foodImageTime?.hashCode() ?: 0)
        result = 31 * result + (foodImage?.hashCode() ?: 0)
        result = 31 * result + (foodImageThumbnail?.hashCode() ?: 0)
        result = 31 * result + (foodImageComment?.hashCode() ?: 0)
        return result
    }
}
