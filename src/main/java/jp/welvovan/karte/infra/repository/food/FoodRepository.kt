/*
 * Declares nutrition-reference calls and meal-photo recognition, each returned as an unstarted
 * Retrofit Call.
 */
package jp.welvovan.karte.infra.repository.food

import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.models.food.FoodModel
import jp.welvovan.karte.models.food.FoodUpdateModel
import jp.welvovan.karte.models.food.FoodUploadResultModel
import retrofit2.Call

interface FoodRepository {
    // 栄養成分参照値を取得する
    fun getFoods(searchKeyword: String, categoryId: String): Call<List<FoodModel>>

    // 栄養成分参照値に追加する
    fun addFood(foodModel: FoodAddUpdateModel): Call<FoodUpdateModel>

    // 栄養成分参照値を更新する
    fun saveFood(foodId: Int, foodModel: FoodAddUpdateModel): Call<*>?

    // 食事の写真を認識する
    fun uploadFoodImage(imagePath: String): Call<FoodUploadResultModel?>
}
