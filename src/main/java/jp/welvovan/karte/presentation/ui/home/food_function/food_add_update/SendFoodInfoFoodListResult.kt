/*
 * Supplies the food list use case's getFoodList call for the record date taken from a finished
 * registration result.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import jp.welvovan.karte.models.food.FoodModel
import jp.welvovan.karte.models.food.FoodUpdateModel
import jp.welvovan.karte.presentation.livedata.Resource
import retrofit2.Call

class SendFoodInfoFoodListResult (
    private val model: FoodAddUpdateViewModel,
    private val registerResult: Resource<FoodUpdateModel>
): suspend () -> Call<List<FoodModel>>{
    /**
     * registerResult must be a Resource.Success with non-null data, otherwise invoke throws; the
     * same recordDate is passed as both arguments.
     */
    override suspend fun invoke(): Call<List<FoodModel>> = model.foodListUseCase.getFoodList(
        checkNotNull((registerResult as Resource.Success<FoodUpdateModel>).data).recordDate,
        (registerResult as Resource.Success<FoodUpdateModel>).data!!.recordDate
    )
}
