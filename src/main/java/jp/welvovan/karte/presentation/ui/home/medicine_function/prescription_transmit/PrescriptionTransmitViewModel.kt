/*
 * Collects a prescription-sending form and reports each change to the screen through LiveData. The
 * form holds the chosen photos, the pharmacy, the pickup date, the prescription type, contact
 * details and consent. The pharmacy list and business days load through use cases, and selecting a
 * pharmacy clears the pickup date when the id changes. updateTransmitState recomputes from the
 * shared fields whether sending is allowed. onTransmit validates the input, re-saves every photo
 * as a temporary JPEG, uploads them one by one, then posts a single record holding the uploaded
 * URLs and deletes the temporary files. Camera shots are first written into the MediaStore gallery
 * and then turned into a photo model by the use case.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Patterns

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import java.io.File
import java.io.IOException

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.prescription_transmit.PrescriptionTransmitUseCase
import jp.welvovan.karte.domain.usecase.mypage.search_medical_institution.MedicalInstitutionUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medical_institution.FacilityBusinessDaysModel
import jp.welvovan.karte.models.medicine.PartnerModel
import jp.welvovan.karte.models.medicine.PrescriptionImageModel
import jp.welvovan.karte.models.medicine.PrescriptionImageRecordModel
import jp.welvovan.karte.models.medicine.PrescriptionRecordModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitAddModel
import jp.welvovan.karte.models.medicine.PrescriptionsAddModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.photo_select.SelectModeType
import jp.welvovan.karte.utils.ImageFileUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import util.Logger

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Form values are plain mutable properties that the screen writes directly, so updateTransmitState
 * has to be called after edits for the send button state to follow. loadingEvent, errorMessage,
 * errorResId, apiCall and processCall are inherited from BaseCheckViewModel.
 */
class PrescriptionTransmitViewModel @Inject constructor(
    val context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
    val prescriptionTransmitUseCase: PrescriptionTransmitUseCase,
    val medicalInstitutionUseCase: MedicalInstitutionUseCase
) : BaseCheckViewModel(
    context,
    baseUseCase
), TrackerContract.ViewModel {

    /** 日付選択可能LiveData */
    internal val dateSelectableLiveData = MutableLiveData<Boolean>()

    /** メッセージリソースIDLiveData */
    internal val messageResIdLiveData = MutableLiveData<Int>()

    /** 医療機関営業日ロード完了LiveData */
    internal val facilityDaysLoadedLiveData = MutableLiveData<Unit>()

    /** 薬局リストロード完了LiveData */
    internal val pharmacyListLoadedLiveData = MutableLiveData<Unit>()

    /** 卸選択完了LiveData */
    internal val pharmacySelectedLiveData = MutableLiveData<Boolean>()

    /** 受取希望日選択完了LiveData */
    internal val receiveDateSelectedLiveData = MutableLiveData<Boolean>()

    /** 卸名変更LiveData */
    internal val pharmacyNameChangedLiveData = MutableLiveData<Unit>()

    /** 写真選択画面表示LiveData */
    internal val photoSelectModeLiveData = MutableLiveData<SelectModeType>()

    /** 写真パスリスト変更LiveData */
    internal val photoListChangedLiveData = MutableLiveData<Boolean>()

    /** 送信ボタンタップ可能LiveData */
    internal val transmittableLiveData = MutableLiveData<Boolean>()

    /** 処方箋送信完了LiveData */
    internal val transmitSucceededLiveData = MutableLiveData<Boolean>()

    /** E-mailアドレス不正LiveData */
    internal val emailInvalidLiveData = MutableLiveData<Boolean>()

    /** 電話番号不正LiveData */
    internal val phoneInvalidLiveData = MutableLiveData<Boolean>()

    /** 日付を選択LiveData */
    internal val showDatePickerLiveData = MutableLiveData<Unit>()

    // ***************************************
    // フィールド
    // ***************************************

    /** 写真リスト */
    val photoList: ArrayList<PrescriptionImageModel> = ArrayList()

    /** 処方箋種別（-1 未選択） */
    var prescriptionType: Int = -1

    /** 薬局リスト */
    val pharmacyList: ArrayList<PartnerModel> = ArrayList()

    /** 選択中の項目 */
    var selectedPharmacyIndex: Int = -1

    /** 薬局ID */
    var pharmacyId: Int = -1

    /** 薬局名 */
    var pharmacyName = ""

    /** 受取希望日 */
    var receiveDateText = ""

    /** 受取希望日 */
    var receiveDate: LocalDateTime? = null

    /** ご連絡事項 */
    var remarks = ""

    /** E-mailアドレス */
    var email = ""

    /** 確認用E-mailアドレス */
    var confirmedMailAddress = ""

    /** 電話番号 */
    var phoneNumber = ""

    /** 利用者ID */
    var patientId = ""

    /** 処方箋番号 */
    var prescriptionNumber = ""

    /** 入力変更フラグ */
    var hasPhotoChanged = false

    /** チェック状態 */
    var isConsentChecked = false

    /** 送信可能フラグ */
    var isTransmittable: Boolean = false

    /** 医療機関営業日 */
    var facilityBusinessDays: FacilityBusinessDaysModel? = null

    // ***************************************
    // メソッド
    // ***************************************

    /**
     * 対応していない画像形式かどうか
     */
    fun isInvalidImageFormat(path: String): Boolean {
        // True when the path ends with none of the listed extensions, ignoring case; only the name
        // suffix is checked, not the content. For example "IMG_01.JPG" gives false (accepted),
        // while "scan.pdf" or a name with no extension gives true.
        return !path.endsWith(".jpg", ignoreCase = true) &&
            !path.endsWith(".jpeg", ignoreCase = true) &&
            !path.endsWith(".jpe", ignoreCase = true) &&
            !path.endsWith(".jfif", ignoreCase = true) &&
            !path.endsWith(".pjpeg", ignoreCase = true) &&
            !path.endsWith(".pjp", ignoreCase = true) &&
            !path.endsWith(".png", ignoreCase = true) &&
            !path.endsWith(".gif", ignoreCase = true) &&
            !path.endsWith(".heic", ignoreCase = true)
    }

    /**
     * 医療機関営業日取得
     */
    fun getFacilityBusinessDays() {
        // facilityBusinessDays is nulled before the request so that a failed load leaves no days
        // from a previously selected pharmacy. The request uses pharmacyId, which stays -1 until
        // selectPharmacy has run.
        viewModelScope.launch {
            loadingEvent.setValue(true)
            facilityBusinessDays = null
            when (val response =
                apiCall { medicalInstitutionUseCase.getBusinessDays(pharmacyId) }) {
                is Resource.Success -> {
                    // A success with null data still fires the loaded event while
                    // facilityBusinessDays stays null, so observers must handle null.
                    response.data?.let {
                        facilityBusinessDays = it
                    }
                    facilityDaysLoadedLiveData.setValue(Unit)
                }

                else -> {
                    // 医療機関営業日取得失敗
                    errorMessage.setValue(
                        AlertMessageModel(
                            null,
                            context.resources.getString(R.string.error_failed_get_creation_data),
                            false
                        )
                    )
                }
            }
            // Runs after both branches, so the loading indicator is cleared on failure too.
            loadingEvent.setValue(false)
        }
    }

    /**
     * 薬局を選択
     *
     * @param position
     */
    fun selectPharmacy(position: Int) {
        // position indexes pharmacyList directly and must lie within its current size.
        selectedPharmacyIndex = position

        // The comparison runs before pharmacyId is overwritten. Reselecting the same pharmacy
        // keeps the chosen pickup date. A different pharmacy clears both the date and its text, so
        // updateTransmitState reports not transmittable until a date is picked again.
        if (pharmacyId != pharmacyList[position].id) {
            // 薬局が変わった場合は受取希望日をクリア
            receiveDate = null
            receiveDateText = ""
        }

        pharmacyId = pharmacyList[position].id
        pharmacyName = pharmacyList[position].name

        pharmacySelectedLiveData.setValue(true)
        pharmacyNameChangedLiveData.setValue(Unit)

        // Selecting a pharmacy sets the same change flag that photo edits set.
        hasPhotoChanged = true
        updateTransmitState()
    }

    /**
     * 送信
     */
    fun onTransmit() {
        // バリデートチェック

        // GA送信
        trackEvent(FirebaseAnalyticsEventType.PRESCRIPTION_SEND_FORM_REGISTER)

        // 電話番号
        val trimmedPhoneNumber = phoneNumber.trim { it <= ' ' }
        // After trimming characters up to ' ' (spaces and control characters), the number must be
        // 10 or 11 characters long and match Patterns.PHONE. For example "09012345678" (11)
        // passes, while "090-1234-5678" (13) fails. The untrimmed phoneNumber is what gets sent
        // later.
        val isPhoneValid =
            trimmedPhoneNumber.length in 10..11 && Patterns.PHONE.matcher(
                trimmedPhoneNumber
            ).matches()
        // Each check returns at the first failure, before any coroutine starts, so nothing is
        // resized or uploaded.
        if (!isPhoneValid) {
            phoneInvalidLiveData.setValue(true)
            return
        }

        // E-mail
        if (email.length > 254 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // Reached when the email is longer than 254 characters or fails
            // Patterns.EMAIL_ADDRESS.
            phoneInvalidLiveData.setValue(true)
            return
        }

        // ご連絡事項
        if (remarks.length > 200) {
            // Reached when remarks exceed 200 characters.
            emailInvalidLiveData.setValue(true)
            return
        }

        viewModelScope.launch {
            loadingEvent.setValue(true)

            // Each photo is written through ImageFileUtils as a new JPEG named
            // "Tmp_Prescription_Image_<index>_<millis>.jpeg". Only that file name is kept, for
            // both image and thumbnail, and the upload loop resolves it under context.filesDir.
            // The shared prefix is what the cleanup step deletes by.
            val resizedImageList: MutableList<PrescriptionImageModel> = mutableListOf()
            for ((index, prescriptionImageModel) in photoList.withIndex()) {
                val result = processCall {
                    // ファイル名
                    val fileName =
                        "Tmp_Prescription_Image_" + index + "_" + System.currentTimeMillis() + ".jpeg"

                    ImageFileUtils.saveImageFile(
                        mContext = context,
                        imageId = prescriptionImageModel.imageId,
                        fileName = fileName,
                        bitmap = prescriptionImageModel.prescriptionImage,
                        format = Bitmap.CompressFormat.JPEG
                    )

                    resizedImageList.add(
                        PrescriptionImageModel(
                            imageId = prescriptionImageModel.imageId,
                            isStorage = prescriptionImageModel.isStorage,
                            prescriptionImage = fileName,
                            prescriptionImageThumbnail = fileName
                        )
                    )
                }
                // A failed photo shows an error, but the loop goes on with the remaining photos.
                if (result is Resource.Error) {
                    errorMessage.setValue(
                        context.resources.getString(
                            R.string.prescription_file_resize_failure
                        )
                    )
                }
            }

            val sendImages: MutableList<PrescriptionImageRecordModel> = mutableListOf()

            // index is the position in resizedImageList, so imageIndex counts only the photos that
            // reached this loop.
            for ((index, prescriptionImageModel) in resizedImageList.withIndex()) {
                // 画像をアップロード
                when (val response =
                    apiCall {
                        prescriptionTransmitUseCase.uploadPrescriptionImage(
                            filePath = File(context.filesDir, prescriptionImageModel.prescriptionImage).path
                        )
                    }) {
                    is Resource.Success -> {
                        // A success without data skips this image without any message.
                        val temp = response.data ?: continue
                        sendImages.add(
                            PrescriptionImageRecordModel(
                                imageIndex = index,
                                image = temp.file0.url,
                                imageThumbnail = temp.file0.tmb
                            )
                        )
                    }

                    else -> {
                        // A failed upload posts an error but does not stop the remaining uploads.
                        errorResId.setValue(R.string.error_failed_get_creation_data)
                    }
                }
            }

            // Sending stops only when no image at all was uploaded. With partial uploads, the
            // record is still sent with the images that succeeded.
            if (sendImages.size == 0) {
                Logger.info("### 画像箋登録失敗 ###")
                loadingEvent.setValue(false)
                return@launch
            }

            // recordDate is today's date as yyyy-MM-dd. The pickup date is formatted down to the
            // minute, with seconds fixed at 00.
            val nowDate = LocalDateTime.now()
            val deliveryDate =
                nowDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00")
            // Sending relies on receiveDate having been chosen. updateTransmitState checks only
            // receiveDateText, which the date picker flow is expected to fill together with it.
            val receiveDateSecond = receiveDate!!.format(dateTimeFormatter)

            val prescriptionRecordList = ArrayList<PrescriptionRecordModel>()
            // genericFlag carries prescriptionType (-1 means unselected). phoneNo carries the
            // untrimmed phoneNumber.
            val prescriptionRecordModel = PrescriptionRecordModel(
                partnerId = pharmacyId,
                partnerName = pharmacyName,
                pickupDate = receiveDateSecond,
                genericFlag = prescriptionType,
                message = remarks,
                mailAddress = email,
                phoneNo = phoneNumber,
                prescription = sendImages
            )
            prescriptionRecordList.add(prescriptionRecordModel)

            // The API takes a list of records; this flow always sends exactly one.
            val prescriptionsAddModel = PrescriptionsAddModel(prescriptionRecordList)

            val prescriptionTransmitAddModel = PrescriptionTransmitAddModel(
                recordDate = deliveryDate,
                recordData = prescriptionsAddModel
            )

            // The transmit call finishes before the cleanup below runs, so the uploaded temporary
            // files still exist while it is in flight.
            val transmitResult = apiCall {
                prescriptionTransmitUseCase.updatePrescriptionTransmit(
                    prescriptionTransmitAddModel
                )
            }
            // 一時ファイルを削除
            withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher after the transmit call, whatever its result. It
                // removes files by the "Tmp_Prescription_" prefix that matches the names created
                // above.
                ImageFileUtils.deleteTmpFiles(context, "Tmp_Prescription_")
            }
            when (transmitResult) {
                is Resource.Success -> {
                    Logger.info("### 処方箋登録成功 ###")
                    // 送信完了
                    transmitSucceededLiveData.setValue(true)
                }

                else -> {
                    Logger.info("### 処方箋登録失敗 ###")
                    // Both strings use the same fixed-width pattern, so string order equals time
                    // order. For example "… 09:30:00" < "… 10:05:00" means the pickup time is
                    // already past, and that case gets its own message.
                    if (receiveDateSecond < nowDate.format(dateTimeFormatter)) {
                        // 受取希望日が現在時刻を過ぎている
                        errorMessage.setValue(
                            context.resources.getString(
                                R.string.prescription_wholesale_reception_time_error
                            )
                        )
                        // Returns early so only the pickup-time message is shown, not the generic
                        // send failure as well.
                        loadingEvent.setValue(false)
                        return@launch
                    }
                    errorMessage.setValue(
                        context.resources.getString(
                            R.string.prescription_send_failure
                        )
                    )
                }
            }
            loadingEvent.setValue(false)
        }
    }

    /**
     * GA送信
     *
     * @param type
     */
    fun trackEvent(type: Any) {
        // type is passed straight through to the tracker use case.
        trackerUseCase.sendEvent(type)
    }

    /**
     * Delegates screen tracking to the tracker use case with the given activity.
     */
    fun trackScreen(activity: android.app.Activity, type: Any) = trackerUseCase.trackScreen(activity, type)

    /**
     * 送信状態の更新
     */
    fun updateTransmitState() {
        // Sending is allowed only with at least one photo, a pharmacy, non-blank pickup date text,
        // a prescription type, non-blank email and phone, and consent checked. Remarks are
        // optional here, and formats are checked later in onTransmit.
        isTransmittable = false
        if (photoList.size == 0 ||
            pharmacyId == -1 ||
            receiveDateText.isBlank() ||
            prescriptionType == -1 ||
            email.isBlank() ||
            phoneNumber.isBlank() ||
            !isConsentChecked
        ) {
            isTransmittable = false
        } else {
            isTransmittable = true
        }
        // Posted on every call, even when the value did not change.
        transmittableLiveData.setValue(isTransmittable)
    }

    /**
     * 薬局リストを取得
     */
    fun getPharmacyList() {
        // Only partners whose prescription flag is true are kept, and they are appended to
        // whatever pharmacyList already holds. A failed request changes nothing and shows no
        // message.
        viewModelScope.launch {
            loadingEvent.setValue(true)
            when (val response = apiCall { prescriptionTransmitUseCase.getPatientPartners() }) {
                is Resource.Success -> {
                    response.data?.let { partnerResponseResults ->
                        for (partnerResponseResult in partnerResponseResults) {
                            if (partnerResponseResult.partner.prescription) {
                                // 処方箋送信機能ONの場合のみ追加
                                pharmacyList.add(partnerResponseResult.partner)
                            }
                        }
                    }
                }

                else -> {
                }
            }
            loadingEvent.setValue(false)
        }
    }

    /**
     * 写真のセット
     *
     * @param selectedPhoto
     */
    fun setSelectedPhoto(selectedPhoto: List<Pair<Long, String>>) {
        // Each pair is (imageId, path). Paths with an unsupported extension are dropped and only
        // remembered for the message at the end.
        viewModelScope.launch {
            var isSelectImageInvalid = false
            loadingEvent.setValue(true)
            val selectList = ArrayList<PrescriptionImageModel>()
            for (path in selectedPhoto) {
                if (!isInvalidImageFormat(path.second)) {
                    selectList.add(
                        PrescriptionImageModel(
                            imageId = path.first,
                            isStorage = true,
                            prescriptionImage = path.second,
                            prescriptionImageThumbnail = path.second
                        )
                    )
                    hasPhotoChanged = true
                } else {
                    isSelectImageInvalid = true
                }
            }

            // A photo whose imageId is already in photoList is skipped. Re-selecting the same
            // gallery item, even twice within one selection, therefore never duplicates it.
            for (original in selectList.toSet()) {
                if (photoList.filter {
                        it.imageId == original.imageId
                    }.isEmpty()
                ) {
                    photoList.add(original)
                }
            }

            // Fires even when nothing new was added, for example when every selected path was
            // rejected.
            photoListChangedLiveData.setValue(true)
            loadingEvent.setValue(false)

            // Shown after loading ends; any valid photos from the same selection have already been
            // added.
            if (isSelectImageInvalid) {
                // 対応していない画像形式が含まれていた
                errorMessage.value =
                    context.getString(R.string.only_image_format_file_can_be_selected)
            }
        }
    }

    /**
     * カメラからのストリームを保存
     *
     * @param currentPhotoPath
     * @param cameraImageUri
     */
    fun saveCameraStreamImage(currentPhotoPath: String, cameraImageUri: Uri) {
        // Copies the camera capture into the device gallery, then asks the use case to build a
        // photo model from the gallery Uri.
        viewModelScope.launch {
            // 送信するファイル名を取得
            val fileName: String = File(currentPhotoPath).name
            Logger.debug("### fileName:[$fileName] ###")

            // スマホのギャラリーに保存
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // From Q onward the entry goes under Pictures and is marked pending, so other apps do
            // not see it until IS_PENDING is reset to 0 below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                values.put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            // Kept outside the try block so that both the catch and the failure branch can delete
            // a half-created gallery entry.
            var imageUri: Uri? = null
            try {
                // MediaStoreにアクセスするためのContentResolverを取得
                val resolver: ContentResolver = context.contentResolver
                // ContentResolverを使って、写真を保存できるUriを取得
                val insertedUri =
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        ?: return@launch
                // If insert returned null, the coroutine has already ended without adding a photo
                // or showing a message.
                imageUri = insertedUri
                // 取得したUriの保存先に画像を保存
                resolver.openOutputStream(insertedUri)?.use { outStream ->
                    val saveImage = ImageFileUtils.loadBitmap(currentPhotoPath)
                    // 取得したbitmapをストリームに書き込む
                    if (!saveImage!!.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                        // The bitmap loaded from currentPhotoPath is re-encoded at quality 100. A
                        // failed compress, like a stream that could not be opened, throws into the
                        // catch below.
                        throw IOException("Failed to save camera bitmap.")
                    }
                } ?: throw IOException("Failed to open output camera stream.")
                // Newer versions publish the entry by clearing the pending flag. Older versions
                // broadcast a media scan for cameraImageUri instead of the inserted Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    resolver.update(insertedUri, values, null, null)
                } else {
                    val intent =
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraImageUri)
                    context.sendBroadcast(intent)
                }
                // The model is built from the gallery Uri, not from currentPhotoPath.
                when (val response =
                    processCall { prescriptionTransmitUseCase.selectPrescriptionImage(insertedUri) }) {
                    is Resource.Success -> {
                        // The model is added to photoList directly, without the extension check or
                        // the imageId duplicate check used for picker selections.
                        Logger.debug("### PhotoSelectModel:[${response.data}] ###")
                        response.data?.let {
                            photoList.add(it)
                        }

                        photoListChangedLiveData.setValue(true)
                        hasPhotoChanged = true
                    }

                    else -> {
                        // 保存に失敗した時削除
                        if (imageUri != null) {
                            // When the use case fails, the gallery entry is removed so no orphaned
                            // image is left behind.
                            context.contentResolver.delete(imageUri, null, null)
                        }
                        errorMessage.setValue(
                            context.getString(
                                R.string.image_file_add_failed
                            )
                        )
                    }
                }
            } catch (e: Throwable) {
                // 保存に失敗した時削除
                if (imageUri != null) {
                    // Any Throwable from insert, write, update or the use case ends up here and
                    // removes the gallery entry if one was created.
                    context.contentResolver.delete(imageUri, null, null)
                }
                errorMessage.setValue(context.getString(R.string.image_file_add_failed))
            }
        }
    }
}
