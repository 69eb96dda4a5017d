/*
 * Exposes a food image's index as a nullable sort key for any selector taking FoodImageModel and
 * returning Comparable.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_list

import jp.welvovan.karte.models.food.FoodImageModel

object FoodImageIndexSortKey : (FoodImageModel) -> Comparable<*>? {
    override fun invoke(foodImage: FoodImageModel): Comparable<*>? {
        return foodImage.foodImageIndex
    }
}
