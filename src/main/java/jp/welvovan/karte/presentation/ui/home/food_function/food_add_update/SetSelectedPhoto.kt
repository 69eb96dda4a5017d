/*
 * Puts picked photos, given as (id, path) pairs, into the current food's image list and signals
 * the view model. The change is wrapped between loading-on and loading-off events.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import jp.welvovan.karte.models.food.FoodAddUpdateImageModel
import jp.welvovan.karte.models.food.NewFoodImageIndexType
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope

class SetSelectedPhoto (
    private val model: FoodAddUpdateViewModel,
    private val isFromBottomSheet: Boolean,
    private val selectedPhoto: List<Pair<Long, String>>
): suspend (CoroutineScope) -> Unit{
    override suspend fun invoke(scope: CoroutineScope){
        model.loadingEvent.value = true
        if (isFromBottomSheet) {
            // Only the last pair is used here. first throws if no slot has an empty foodImage, and
            // last throws on an empty list; either way loadingEvent stays true.
            val targetFoodAddUpdateImageModel =  model.currentFood().foodImages.first { foodAddUpdateImageModel -> foodAddUpdateImageModel.foodImage.isEmpty() }
            // The path serves as both the image and its thumbnail.
            targetFoodAddUpdateImageModel.foodImage = selectedPhoto.last().second
            targetFoodAddUpdateImageModel.foodImageThumbnail = selectedPhoto.last().second
            targetFoodAddUpdateImageModel.imageId = selectedPhoto.last().first
        } else {
            // Every pick is placed in front of the existing images in its given order, so picks
            // [P1, P2] with existing [A] give [P1, P2, A].
            val newFoodImageArray = java.util.ArrayList<FoodAddUpdateImageModel>()
            selectedPhoto.forEach {
                newFoodImageArray.add(
                    FoodAddUpdateImageModel(
                        isStorage = true,
                        foodImage = it.second,
                        foodImageThumbnail = it.second,
                        foodImageComment = "",
                        foodImageIndex = NewFoodImageIndexType.IMAGE.indexType,
                        imageId = it.first
                    )
                )
            }

            newFoodImageArray.addAll(model.currentFood().foodImages)
            model.currentFood().foodImages = newFoodImageArray
        }
        model.addFoodImagesEvent.value = true
        model.loadingEvent.value = false
    }
}
