/*
 * Pairs a record date string with a food list; because the list is nullable, null and empty lists
 * compare as different events.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep
import jp.welvovan.karte.models.food.FoodModel
import java.io.Serializable

@Keep
data class NowFoodsEvent(
    val recordDate: String,
    val foods: List<FoodModel>?
) : Serializable
