/*
 * Groups a list of FoodAddUpdateImageModel under a date, a time and an image class, and tags it
 * with a TrackEventType that starts as NEW_FOOD. Hand-written equals and hashCode replace the ones
 * the data class would generate.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FoodAddUpdateModel(var groupDate: String = "",
                              var groupTime: String = "",
                              var foodImageClass: String = "",
                              var foodImages: List<FoodAddUpdateImageModel> = listOf(),
                              var trackEventType: TrackEventType = TrackEventType.NEW_FOOD) : Serializable {

    // trackEventType is not part of equality or the hash code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FoodAddUpdateModel

        if (groupDate != other.groupDate) return false
        if (groupTime != other.groupTime) return false
        if (foodImageClass != other.foodImageClass) return false
        // List equality compares elements in order using FoodAddUpdateImageModel's generated
        // equals, so order matters.
        if (foodImages != other.foodImages) return false

        return true
    }

    override fun hashCode(): Int {
        var result = groupDate.hashCode()
        // Multiplying by 31 before each add keeps field order significant in the combined hash.
        result = 31 * result + groupTime.hashCode()
        result = 31 * result + foodImageClass.hashCode()
        result = 31 * result + foodImages.hashCode()
        return result
    }
}
