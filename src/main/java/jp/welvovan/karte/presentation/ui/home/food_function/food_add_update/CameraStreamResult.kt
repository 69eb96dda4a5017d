package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import android.net.Uri
import jp.welvovan.karte.models.photo_select.PhotoSelectModel

/** The call that reads the media-store row [uri] of a camera photo, for processCall. */
internal fun cameraStreamResult(model: FoodAddUpdateViewModel, uri: Uri): suspend () -> PhotoSelectModel? =
    { model.selectCameraStreamImage(uri) }
