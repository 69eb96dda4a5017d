/*
 * Wraps a group of food images under a date string for list display, tagged with a FoodListType;
 * type, groupDate and foodImages are mutable after construction.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FoodListModel(
        val isOldFood: Boolean,
        var type: FoodListType = FoodListType.NOT_EMPTY_LIST,
        var groupDate: String = "",
        var foodImages: List<FoodImageModel> = listOf()
) : Serializable {

    // isOldFood is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FoodListModel

        if (type != other.type) return false
        if (groupDate != other.groupDate) return false
        if (foodImages != other.foodImages) return false

        return true
    }

    /**
     * Hashes exactly the three fields equals compares, so hash and equality agree; changing any of
     * these var fields while the object sits in a hash-based collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + groupDate.hashCode()
        result = 31 * result + foodImages.hashCode()
        return result
    }
}
