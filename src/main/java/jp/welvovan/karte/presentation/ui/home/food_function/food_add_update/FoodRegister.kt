/*
 * Registers a meal for FoodAddUpdateViewModel, but only when the network is up and the chosen date
 * and time are not in the future. It filters foodModel's images and saves each one at the same
 * time under a temporary file name. Any save error stops the run. It then stores foodModel as
 * JSON, uploads the entries in the same filtered order, and either restores that JSON copy on
 * failure or calls registerFood and deletes the "Tmp_Food_" files. registering and
 * isFoodRegistering are reset on both exits that follow their setting.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import jp.welvovan.karte.utils.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import util.DateFormatter
import util.Logger
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.FoodAddUpdateViewModel.UploadResult
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.utils.ImageFileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.util.Date

internal suspend fun FoodAddUpdateViewModel.foodRegister(scope: CoroutineScope) {
    if (!NetworkUtils.isNetworkConnect(context)) {
        errorMessage.value = context.getString(R.string.karte_app_bar_no_net_error)
        return
    }
    // Seconds are added as ":00", so DateFormatter.parse must accept the date, a space, then
    // hours, minutes and seconds.
    val selectedDateTime = DateFormatter.parse("${foodModel.groupDate} ${foodModel.groupTime}:00").time
    val nowTime = Date().time
    if (selectedDateTime > nowTime) {
        errorMessage.value = context.getString(R.string.error_picker_select_date)
        return
    }

    // Show Loadingインターフェースにいて変換
    registering.value = true
    // 写真数カウント
    foodImageCount = 0
    isFoodRegistering = true

    // 時刻の「時」部分を画像区分に設定
    foodModel.foodImageClass = foodModel.groupTime.split(":")[0]
    Logger.d()

    // データが保存すれるためのindex
    var index = 0
    // Keeps entries that have an image or a comment, and of those only stored ones or ones without
    // an image; a comment-only entry passes, an unstored entry with an image is dropped.
    val uploadImagesPath = foodModel.foodImages.filter {
        !(it.foodImage.isEmpty() && it.foodImageComment.isEmpty())
    }.filter {
        it.isStorage || it.foodImage.isEmpty()
    }.map {
        // Both branches add one to index, so currentIndex is the entry's position in the filtered
        // list, the same index mapIndexed gives below.
        val currentIndex = index
        if (it.foodImage.isNotEmpty()) {
            foodImageCount += 1
            val fileName = "Tmp_Food_Image_${currentIndex}_${System.currentTimeMillis()}.jpeg"
            Triple(it.imageId,fileName, it.foodImage).also {
                index += 1
            }
        } else {
            val fileName = "Tmp_Food_No_Image_${currentIndex}_${System.currentTimeMillis()}.jpeg"
            Triple(it.imageId,fileName, it.foodImage).also {
                index += 1
            }
        }
    }

    // Tripleは(imageId: Long, fileName: String, foodImage: String)
    Logger.log("### foodRegister uploadImagesPath:[$uploadImagesPath] ###")

    var saveImagesResult = mutableListOf<Resource<Boolean>>()
    // 画像保存処理作成
    val importantPhotoSaveJobs = ArrayList<Deferred<Resource<Boolean>>>(uploadImagesPath.size)
    uploadImagesPath.forEach { triple ->
        val job = scope.async { saveImagesResult(triple) }
        importantPhotoSaveJobs.add(job)
    }
    // 画像保存の結果を待つ
    importantPhotoSaveJobs.mapTo(saveImagesResult) { it.await() }
    Logger.log("### saveImagesResult:[$saveImagesResult] uploadImagesPath:[$uploadImagesPath] ###")

    // A single failed save stops the run before the JSON copy is made or anything is uploaded.
    if (saveImagesResult.contains(Resource.ERROR)) {
        errorMessage.value = context.getString(R.string.photo_add_error_copy_file)
        isFoodRegistering = false
        // Loading表示を終了
        registering.value = false
        return
    }

    // レコード復旧のために、食事記録を保存
    registerFoodModel = Gson().toJson(foodModel)
    // 対象画像を順にアップロード
    val registerResult = foodModel.foodImages.filter {
        !(it.foodImage.isEmpty() && it.foodImageComment.isEmpty())
    }.filter {
        it.isStorage || it.foodImage.isEmpty()
    }.mapIndexed { index, photoModel ->
        uploadFoodImage(uploadImagesPath[index].second, photoModel)
    }
    // The large-request error is checked first, so its message wins when both errors occur.
    if (registerResult.contains(UploadResult.REQUEST_LARGE_ERROR)) {
        // Rebuilds foodModel from the JSON copy made before the uploads.
        foodModel = object : TypeToken<FoodAddUpdateModel>() {}.run {
            Gson().fromJson<FoodAddUpdateModel>(registerFoodModel, type)
        }
        errorMessage.value = context.getString(R.string.photo_add_error)
    } else if (registerResult.contains(UploadResult.ERROR)) {
        foodModel = object : TypeToken<FoodAddUpdateModel>() {}.run {
            Gson().fromJson<FoodAddUpdateModel>(registerFoodModel, type)
        }
        errorMessage.value = context.getString(R.string.photo_add_no_net_error)
    } else {
        registerFood()
        // 食事登録に成功してキャッシュの写真を削除する
        ImageFileUtils.removeStorageImages(context, "Tmp_Food_")
        Logger.d()
    }
    isFoodRegistering = false
    // Loading表示を終了
    registering.value = false
}
