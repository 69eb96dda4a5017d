/*
 * Bundles the meal-photo upload, the meal save calls and the gallery lookup of a picked photo.
 * Network work comes back as unexecuted Retrofit calls, while the gallery lookup runs at once.
 */
package jp.welvovan.karte.domain.usecase.home.food_function.food_add_update

import android.net.Uri
import javax.inject.Inject
import jp.welvovan.karte.infra.repository.food.FoodRepository
import jp.welvovan.karte.infra.repository.gallery.GalleryRepository
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.models.food.FoodUpdateModel
import jp.welvovan.karte.models.food.FoodUploadResultModel
import jp.welvovan.karte.models.photo_select.PhotoSelectModel
import retrofit2.Call

@Suppress("UNCHECKED_CAST")
class FoodAddUpdateUseCaseImpl @Inject constructor(
    private val foodRepository: FoodRepository,
    private val galleryRepository: GalleryRepository
) : FoodAddUpdateUseCase {
    override fun uploadFoodPhoto(filePath: String): Call<FoodUploadResultModel> =
        foodRepository.uploadFoodImage(filePath) as Call<FoodUploadResultModel>

    // Stores the meal again without the removed images; the answer carries the record date.
    override suspend fun updateFood(dinnerType: Int, requestModel: FoodAddUpdateModel): Call<FoodUpdateModel> =
        foodRepository.saveFood(dinnerType, requestModel) as Call<FoodUpdateModel>

    /**
     * Unlike updateFood, this takes no meal type and is not suspend.
     */
    override fun addOrUpdateFood(model: FoodAddUpdateModel): Call<FoodUpdateModel> = foodRepository.addFood(model)

    /**
     * Returns null when the gallery gives no photo for the uri, so the caller must handle a failed
     * pick.
     */
    override fun selectFoodPhoto(uri: Uri): PhotoSelectModel? = galleryRepository.getPhotoFromUri(uri)
}
