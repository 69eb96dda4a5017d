/*
 * Supplies the food update API's registerFood call, built from the view model's current food as
 * read at invoke time.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import jp.welvovan.karte.models.food.FoodUpdateModel
import retrofit2.Call

class SendFoodInfoRegisterResult (
    private val model: FoodAddUpdateViewModel
): suspend () -> Call<FoodUpdateModel> {
    override suspend fun invoke(): Call<FoodUpdateModel> = model.foodUpdateApi
        .registerFood(foodModel = model.currentFood())
}
