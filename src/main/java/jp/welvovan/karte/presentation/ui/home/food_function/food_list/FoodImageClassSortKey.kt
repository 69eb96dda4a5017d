/*
 * Exposes a food image's class as a nullable sort key for any selector taking FoodImageModel and
 * returning Comparable.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_list

import jp.welvovan.karte.models.food.FoodImageModel

object FoodImageClassSortKey : (FoodImageModel) -> Comparable<*>? {
    override fun invoke(foodImage: FoodImageModel): Comparable<*>? {
        return foodImage.foodImageClass
    }
}
