/*
 * Copies a photo already written to a file path into the shared image store as a JPEG. It then
 * passes the new store entry through the view model's call pipeline and, on success, puts the
 * returned image data into the current food's image list. The view model supplies the context, the
 * call wrapper, the current food and the LiveData fields this code updates. The store entry is
 * created, filled and published before it is registered. If registration fails or any step throws,
 * the entry is deleted and an error message is posted.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import jp.welvovan.karte.R
import jp.welvovan.karte.models.food.FoodAddUpdateImageModel
import jp.welvovan.karte.models.food.NewFoodImageIndexType
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.utils.ImageFileUtils
import kotlinx.coroutines.CoroutineScope
import util.Logger
import java.io.File
import java.io.IOException
import java.io.OutputStream

/**
 * isFromBottomSheet chooses between filling the first empty image slot and putting a new image in
 * front of the list; cameraImageUri is used only for the media scan broadcast on older versions.
 */
class SaveCameraStreamImage(
    private val currentPhotoPath: String,
    private val model: FoodAddUpdateViewModel,
    private val cameraImageUri: Uri,
    private val isFromBottomSheet: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only the last path segment becomes the display name, e.g. a path ending in /x/IMG_1.jpg
        // gives IMG_1.jpg.
        val fileName: String = File(currentPhotoPath).name
        Logger.log("### fileName:[${fileName}] ###")
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // Android 10 (API 29) and up use a relative path and the pending flag; older versions rely
        // on a media scan broadcast after writing.
        val isQ: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        if (isQ) {
            // Keep the entry hidden from other apps until the image is fully written
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)
        }

        // Declared outside the block so that onFailure can delete an entry created before the
        // exception.
        var resultUri: Uri? = null
        runCatching {
            val contentResolver: ContentResolver = model.context.contentResolver
            // A null insert returns from the block without an exception, so neither the error
            // message nor the images event is set.
            val uri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            ) ?: return@runCatching
            resultUri = uri
            // A stream that cannot be opened throws, which moves control to onFailure and deletes
            // the entry just inserted.
            val outputStream: OutputStream = contentResolver.openOutputStream(uri)
                ?: throw IOException("Failed to open output camera stream.")
            // use closes the stream even when loading or compressing throws; a null bitmap fails
            // checkNotNull and likewise ends in onFailure.
            outputStream.use {
                val bitmap = checkNotNull(ImageFileUtils.loadBitmap(currentPhotoPath))
                // Quality 100 is the JPEG maximum; a false result from compress is turned into an
                // exception.
                val saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                if (!saved) throw IOException("Failed to save camera bitmap.")
            }
            if (isQ) {
                // Clearing IS_PENDING through update publishes the finished entry; the reused
                // ContentValues also write the name and MIME type again.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(uri, contentValues, null, null)
            } else {
                // The scan targets the URI passed in, not the inserted entry's uri.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraImageUri)
                model.context.sendBroadcast(intent)
            }

            // Only a Resource.Success counts as registered; any other result leads to the delete
            // branch.
            val photoSelectModel = model.processCall(cameraStreamResult(model, uri))
            if (photoSelectModel is Resource.Success) {
                Logger.log("### PhotoSelectModel:[${photoSelectModel.data}] ###")
                if (isFromBottomSheet) {
                    val targetFoodAddUpdateImageModel: FoodAddUpdateImageModel =
                        model.currentFood().foodImages.first { foodAddUpdateImageModel -> foodAddUpdateImageModel.foodImage.isEmpty() }
                    targetFoodAddUpdateImageModel.foodImage = checkNotNull(photoSelectModel.data).data
                    // The same returned data string serves as both the full image and its
                    // thumbnail.
                    targetFoodAddUpdateImageModel.foodImageThumbnail =
                        checkNotNull(photoSelectModel.data).data
                    targetFoodAddUpdateImageModel.imageId = checkNotNull(photoSelectModel.data).id
                } else {
                    val newFoodImageArray = java.util.ArrayList<FoodAddUpdateImageModel>()
                    newFoodImageArray.add(
                        FoodAddUpdateImageModel(
                            isStorage = true,
                            foodImage = checkNotNull(photoSelectModel.data).data,
                            foodImageThumbnail = checkNotNull(photoSelectModel.data).data,
                            foodImageComment = "",
                            foodImageIndex = NewFoodImageIndexType.IMAGE.indexType,
                            imageId = checkNotNull(photoSelectModel.data).id
                        )
                    )

                    // The new image is placed before the existing ones, so [A, B] becomes [new, A,
                    // B].
                    newFoodImageArray.addAll(model.currentFood().foodImages)
                    model.currentFood().foodImages = newFoodImageArray
                }
                Logger.log("### addFoodImages:[${model.currentFood().foodImages}] ###")
                // Observers are notified only after the image list has been replaced or updated.
                model.addFoodImagesEvent.value = true
            } else {
                // Remove the media entry that could not be registered
                resultUri?.let { model.context.contentResolver.delete(it, null, null) }
                model.errorMessage.value = model.context.getString(R.string.data_error_message)
            }
        }.onFailure {
            resultUri?.let { model.context.contentResolver.delete(it, null, null) }
            model.errorMessage.value = model.context.getString(R.string.data_error_message)

        }
    }
}
