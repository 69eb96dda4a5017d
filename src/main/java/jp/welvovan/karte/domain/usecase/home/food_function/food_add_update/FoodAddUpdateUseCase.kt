/*
 * Declares meal entry operations: picking a photo from a Uri, uploading a photo by file path, and
 * registering or editing a meal, with each network step returned as a Retrofit call. Several
 * methods are defaults that only forward to one abstract method.
 */
package jp.welvovan.karte.domain.usecase.home.food_function.food_add_update

import android.net.Uri

import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.models.food.FoodUpdateModel
import jp.welvovan.karte.models.food.FoodUploadResultModel
import jp.welvovan.karte.models.photo_select.PhotoSelectModel

import retrofit2.Call

/**
 * 食事登録/編集画面
 */
interface FoodAddUpdateUseCase {

    // 画像をアップロード
    fun uploadFoodPhoto(filePath: String) : Call<FoodUploadResultModel>
    /**
     * The default forwards to uploadFoodPhoto with the same path, so overriding uploadFoodPhoto
     * also changes this.
     */
    fun uploadFoodImage(filePath: String) : Call<FoodUploadResultModel> = uploadFoodPhoto(filePath)

    // 食事登録
    suspend fun updateFood(dinnerType: Int, requestModel: FoodAddUpdateModel) : Call<FoodUpdateModel>

    // 食事編集
    fun addOrUpdateFood(model: FoodAddUpdateModel): Call<FoodUpdateModel>
    /**
     * The default forwards to addOrUpdateFood, as registerFood below also does, so all three names
     * send the same request.
     */
    fun foodRegister(model: FoodAddUpdateModel): Call<FoodUpdateModel> = addOrUpdateFood(model)
    fun registerFood(foodModel: FoodAddUpdateModel): Call<FoodUpdateModel> = addOrUpdateFood(foodModel)

    // 写真を選択
    fun selectFoodPhoto(uri: Uri) : PhotoSelectModel?
}
