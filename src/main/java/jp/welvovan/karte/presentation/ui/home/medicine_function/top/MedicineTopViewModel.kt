/*
 * Holds the state for the medicine top screen: it forwards tracking events, turns picked gallery
 * photos into prescription image models, and saves a camera shot into the MediaStore before
 * handing its URI to the prescription transmit use case. The results go to observers through
 * selectedImages, while loadingEvent and errorMessage come from the base view model. The camera
 * path depends on an order of steps: insert a row, write the JPEG, then either clear the pending
 * flag (Android 10 and later) or ask the media scanner to index the file.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import java.io.File
import java.io.IOException
import java.util.ArrayList

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.prescription_transmit.PrescriptionTransmitUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.medicine.PrescriptionImageModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.photo_select.SelectModeType
import jp.welvovan.karte.utils.ImageFileUtils

import kotlinx.coroutines.launch

import util.Logger

class MedicineTopViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    private val prescriptionTransmitUseCase: PrescriptionTransmitUseCase,
    val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /**
     * Each setter replaces the whole list rather than appending to it, so observers always get the
     * complete current selection.
     */
    val selectedImages = MutableLiveData<List<PrescriptionImageModel>>()

    val selectMode = MutableLiveData<SelectModeType>()

    fun trackType(type: Any) {
        trackerUseCase.sendEvent(type)
    }

    fun trackTypeWithActivity(activity: Activity, type: Any) {
        trackerUseCase.onActivityStarted(activity, type)
    }

    /**
     * 選択された画像のリストを保存する
     */
    fun setSelectedPhoto(selectedPhoto: List<Pair<Long, String>>) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so the setValue calls are allowed here,
            // and loading is shown only around the mapping.
            loadingEvent.setValue(true)
            // The second value of each pair serves as both the image and the thumbnail, so (3L,
            // "a.jpg") becomes imageId 3 with both paths "a.jpg".
            selectedImages.setValue(selectedPhoto.map { uri ->
                PrescriptionImageModel(
                    imageId = uri.first,
                    isStorage = true,
                    prescriptionImage = uri.second,
                    prescriptionImageThumbnail = uri.second,
                )
            })

            loadingEvent.setValue(false)
        }
    }

    /**
     * カメラ画像をメディアストアに保存し、選択画像として登録する
     */
    fun saveCameraStreamImage(
        currentPhotoPath: String,
        cameraImageUri: Uri,
    ) {
        viewModelScope.launch {
            // The display name reuses the camera file's name, and the MIME type is fixed to JPEG
            // to match the compress format used below.
            val fileName = File(currentPhotoPath).name
            Logger.log("### fileName:[$fileName] ###")

            val content = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // Android 10以降はPicturesに保存し、書き込み完了まで保留状態にする
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    // While IS_PENDING is 1, the row is hidden from other apps until it is reset
                    // to 0 after the write.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
            }

            // The URI is kept outside the try block so that both failure paths can delete the
            // half-written row.
            var tmpUri: Uri? = null
            try {
                val uri = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    content
                )
                tmpUri = uri
                // If insert returns null, the coroutine ends without an error message and without
                // changing the selection.
                if (uri != null) {
                    // use closes the stream even when an exception is thrown, and a null stream or
                    // a failed compress escapes to the catch below.
                    context.contentResolver.openOutputStream(uri).use { outputStream ->
                        if (outputStream == null) {
                            throw IOException("Failed to open output camera stream.")
                        }
                        val bitmap =
                            ImageFileUtils.loadBitmap(currentPhotoPath)
                        // Quality 100 is the JPEG maximum, and if loadBitmap returns null the !!
                        // throws, which the catch also handles.
                        val ret = bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        if (!ret) {
                            throw IOException("Failed to save camera bitmap.")
                        }
                    }
                    // On older Android versions nothing is marked pending, so a media scanner
                    // broadcast for the camera URI makes the gallery index the file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        content.put(MediaStore.Images.Media.IS_PENDING, 0)

                        context.contentResolver.update(uri, content, null, null)
                    } else {
                        val intent = Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            cameraImageUri,
                        )
                        context.sendBroadcast(intent)
                    }
                    // On success the single returned model replaces the previous selection as a
                    // one-element list.
                    val result = processCall(
                        call = { prescriptionTransmitUseCase.selectPrescriptionImage(uri) },
                    )

                    if (result is Resource.Success) {
                        Logger.log("### PhotoSelectModel:[${result.data}] ###")
                        result.data?.let {
                            selectedImages.setValue(ArrayList<PrescriptionImageModel>().also { list ->
                                list.add(it)
                            })
                        }
                    } else {
                        // On any non-success result the inserted row is removed, so no unused
                        // image stays in the gallery.
                        tmpUri?.let {
                            context.contentResolver.delete(it, null, null)
                        }
                        errorMessage.setValue(context.getString(R.string.errors_default_message))
                    }
                }
            } catch (t: Throwable) {
                // Catching Throwable covers IOException, the NullPointerException from !!, and
                // exceptions from the content resolver alike.
                tmpUri?.let {
                    context.contentResolver.delete(it, null, null)
                }
                errorMessage.setValue(context.getString(R.string.errors_default_message))
            }
        }
    }
}
