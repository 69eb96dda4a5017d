/*
 * Passes the camera-stream Uri to the use case and returns its PhotoSelectModel or null.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import android.net.Uri
import jp.welvovan.karte.models.photo_select.PhotoSelectModel

internal suspend fun FoodAddUpdateViewModel.selectCameraStreamImage(imageUri: Uri): PhotoSelectModel? =
            _foodAddUpdateUseCase.selectFoodPhoto(imageUri)
