/*
 * Deletes one food image, or the whole food record when index is -1. An image whose isStorage flag
 * is set is dropped from the local list only, with no network call. Otherwise the deletion goes
 * through updateFood. On success the day's food list is re-fetched and posted on the bus. Then the
 * image is removed from both the model and the orgFoodJson snapshot, or for a whole record the
 * screen is closed.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import com.google.gson.Gson
import jp.welvovan.karte.R
import jp.welvovan.karte.models.eventbus.NowFoodsEvent
import jp.welvovan.karte.models.food.FoodAddUpdateImageModel
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.models.food.FoodModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.utils.Bus
import kotlinx.coroutines.delay
import util.Logger

/**
 * お食事削除
 *
 * @param index 削除するお食事画像のインデックス、または -1
 */
suspend fun FoodAddUpdateViewModel.foodDelete(index: Int) {
    Logger.debug("### index:[$index] ###")
    // With -1 the && short-circuits, so foodImages[-1] is never read.
    if (index != -1 && model.foodImages[index].isStorage) {
        // A new list is built and assigned rather than mutating the current one in place.
        val images = arrayListOf<FoodAddUpdateImageModel>()
        images.addAll(model.foodImages)
        images.removeAt(index)
        model.foodImages = images
        // Reports the removed position; removing index 1 of 3 reports 1, which now holds the
        // former index 2.
        selectedImageIndex.value = index
        return
    }
    // The network check and the loading flag apply only to deletions that reach the server.
    if (!jp.welvovan.karte.utils.NetworkUtils.isNetworkConnect(context)) {
        errorMessage.value = context.getString(R.string.network_error_msg)
        return
    }
    loadingEvent.value = true

    when (val result = apiCall { foodAddUpdateUseCase.updateFood(index, model) }) {
        is Resource.Success -> {
            // The same recordDate is passed as start and end, so only that one day is fetched.
            val foodListResult = apiCall { foodListUseCase.getFoodList(result.data!!.recordDate, result.data.recordDate) }
            val date = result.data!!.recordDate
            // If the list call did not succeed, foodList is null and the event is still posted
            // with null.
            val foodList = (foodListResult as? Resource.Success<List<FoodModel>?>)?.data
            Bus.post(NowFoodsEvent(date, foodList))

            if (index != -1) {
                // The name is captured before removal because it is the key for the snapshot match
                // below.
                val deleteName = model.foodImages[index].foodImage
                val images = arrayListOf<FoodAddUpdateImageModel>()
                images.addAll(model.foodImages)
                images.removeAt(index)
                model.foodImages = images
                // 元データからも画像を削除
                val histJson = Gson().fromJson<FoodAddUpdateModel>(orgFoodJson, RegisteredFoodModelToken().type)
                val histImages = arrayListOf<FoodAddUpdateImageModel>()
                histImages.addAll(histJson.foodImages)
                // Matches by name, so every snapshot entry with that name is removed.
                histImages.removeAll { it.foodImage == deleteName }
                histJson.foodImages = histImages
                orgFoodJson = Gson().toJson(histJson)
                selectedImageIndex.value = index
            } else {
                // Waits 700 ms before signalling the screen to close.
                delay(700)
                closeEvent.value = true
            }
        }
        is Resource.Failure -> duplicateEvent.value = true
        else -> errorMessage.value = context.getString(R.string.register_update_error)
    }
    // Reached after every result branch, but not after the early returns above, which never set
    // loading.
    loadingEvent.value = false
}
