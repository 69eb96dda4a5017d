/*
 * Turns the meal screens' models into food API calls and returns them unstarted. addFood rebuilds
 * a group's images into the shape the API takes, and saveFood deletes one image of a group, or all
 * of them, by URL. uploadFoodImage sends a single image file together with the token from
 * accessToken.
 */
package jp.welvovan.karte.infra.repository.food

import android.content.Context
import jp.welvovan.karte.R
import jp.welvovan.karte.infra.api.food.FoodApi
import jp.welvovan.karte.infra.repository.accessToken
import jp.welvovan.karte.infra.repository.filePart
import jp.welvovan.karte.models.food.DeleteFoodIdModel
import jp.welvovan.karte.models.food.DeleteFoodsModel
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.models.food.FoodImageModel
import jp.welvovan.karte.models.food.FoodModel
import jp.welvovan.karte.models.food.FoodUpdateModel
import jp.welvovan.karte.models.food.FoodUpdateRecordDataModel
import jp.welvovan.karte.models.food.FoodUploadResultModel
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call

class FoodRepositoryImpl(private val context: Context) : FoodRepository {

    private val api = ApiClientFactory.createApi(context, FoodApi::class.java)

    // The two arguments are the first and the last day (yyyy-MM-dd) of the list.
    override fun getFoods(searchKeyword: String, categoryId: String): Call<List<FoodModel>> =
        api.searchFoods(searchKeyword, categoryId)

    // Stores the meal group (its date, time and the images with an image or a comment).
    override fun addFood(foodModel: FoodAddUpdateModel): Call<FoodUpdateModel> {
        // An image with neither a picture nor a comment is dropped; the class and time come from
        // the group, so every image in one post shares them.
        val images = foodModel.foodImages.filterNot { it.foodImage.isEmpty() && it.foodImageComment.isEmpty() }.map {
            FoodImageModel(
                foodImageClass = foodModel.foodImageClass,
                foodImageIndex = it.foodImageIndex,
                foodImageTime = foodModel.groupTime,
                foodImage = it.foodImage,
                foodImageThumbnail = it.foodImageThumbnail,
                foodImageComment = it.foodImageComment
            )
        }
        val request = FoodUpdateModel(foodModel.groupDate, FoodUpdateRecordDataModel(images))
        // The API key is read from string resources and sent with every add.
        return api.postFood(context.getString(R.string.food_api_key), request)
    }

    // Deletes the image at index foodId of the group, or every image of it when foodId is -1; an image is named by its URL.
    override fun saveFood(foodId: Int, foodModel: FoodAddUpdateModel): Call<*>? {
        // Any foodId other than -1 must be a valid index: -2, or a value past the end, throws
        // IndexOutOfBoundsException before any call is built.
        val images = if (foodId == -1) foodModel.foodImages else listOf(foodModel.foodImages[foodId])
        val request = DeleteFoodsModel(images.map { DeleteFoodIdModel(it.foodImage) })
        return api.deleteFoods(foodModel.groupDate, request)
    }

    @Suppress("UNCHECKED_CAST")
    override fun uploadFoodImage(imagePath: String): Call<FoodUploadResultModel?> =
        api.uploadFoods(accessToken(context), filePart(java.io.File(context.filesDir, imagePath).takeUnless { java.io.File(imagePath).isAbsolute }?.path ?: imagePath)) as Call<FoodUploadResultModel?>
}
