/*
 * Declares reading the meal list for a date and a patient.
 */
package jp.welvovan.karte.domain.usecase.home.food_function.food_list

import jp.welvovan.karte.models.food.FoodModel

import retrofit2.Call

/**
 * 食事一覧画面
 */
interface FoodListUseCase {
    /**
     * Returns the meals for dateString and patientId as a call that the caller runs.
     */
    fun getFoodList(dateString: String, patientId: String): Call<List<FoodModel>>
    // 1日分の食事一覧
    fun setFoodList(dateString: String): Call<List<FoodModel>> = getFoodList(dateString, dateString)
}
