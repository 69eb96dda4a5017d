/*
 * Builds and sends a prescription transmission. It seeds the view model with the pharmacy and
 * images from the intent, drops images the view model rejects, and fills phone and email from the
 * local database. Most behavior runs through LiveData: onCreate registers observers that open
 * dialogs, launch the pharmacy search or photo viewer, toggle buttons and show errors, then asks
 * for the pharmacy list. Images arrive by album selection on the event bus or by camera capture
 * into a FileProvider file, and the viewer reports deletions. Each path ends by setting
 * photoListChangedLiveData so the grid and transmit button refresh.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputFilter
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import di.AppComponentProvider
import common.IntentExtras
import com.tbruyelle.rxpermissions3.RxPermissions
import jp.welvovan.karte.db.DatabaseHelper
import databinding.ActivityPrescriptionTransmitBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.checkPermissions
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.extensions.openAppSettings
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.eventbus.PhotoSelectedEvent
import jp.welvovan.karte.models.eventbus.PrescriptionTransmitCompleteEvent
import jp.welvovan.karte.models.photo_select.PhotoSelectConditionsModel
import jp.welvovan.karte.presentation.ui.album_select.AlbumSelectActivity
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.PermissionDeniedAskAgainDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog.PrescriptionAddImageBottomSheetDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog.PrescriptionDatePickerDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog.PrescriptionTransmitErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog.PrescriptionTransmitFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog.SelectPharmacyDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.viewer.PrescriptionPictureViewerActivity
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoParams
import jp.welvovan.karte.presentation.ui.photo_select.SelectModeType
import jp.welvovan.karte.presentation.ui.search_medical_institution.SearchConditionsActivity
import jp.welvovan.karte.presentation.ui.terms_service.add_register.AddResgiterTermsOfServiceActivity
import jp.welvovan.karte.utils.Bus
import util.CmnDialogHelper
import util.Logger
import util.TextInputFilter
import util.ToastHelper
import util.autoDispose
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern
import javax.inject.Inject
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Implements each dialog's listener interface so those dialogs deliver their results straight to
 * this activity. Form state lives in the view model; only the pending camera file path and URI are
 * held here.
 */
class PrescriptionTransmitActivity :
    BaseActivity(),
    PrescriptionDatePickerDialog.OnPrescriptionDatePickerListener,
    PermissionDeniedAskAgainDialog.OnPermissionDeniedAskAgainListener,
    PrescriptionAddImageBottomSheetDialog.OnPrescriptionAddImageBottomSheetListener,
    PrescriptionTransmitFinishConfirmDialog.OnConfirmListener,
    CmnErrorDialog.OnCmnErrorListener {

    /**
     * Assigned by hand in onCreate from the app component, and it must be set before viewModel is
     * first read, because the lazy delegate below uses it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created on first access and then cached; the first access is in onCreate right after
     * viewModelFactory is assigned, and reading it earlier would hit an uninitialized lateinit.
     */
    val viewModel: PrescriptionTransmitViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[PrescriptionTransmitViewModel::class.java]
    }

    /**
     * Set by DataBindingUtil in onCreate; bound views are refreshed with invalidateAll when the
     * pharmacy name or the receive date changes.
     */
    lateinit var binding: ActivityPrescriptionTransmitBinding

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; both pharmacy-search launches below use it.
     */
    private val activityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // A pharmacy chosen through the search (100) becomes the pharmacy to send to; any
            // return from the launched screen re-evaluates the transmit state.
            if (it.resultCode == 100) it.data?.let { data ->
                viewModel.pharmacyId = data.getIntExtra("PHARMACY_SELECTED_ID_KEY", -1)
                // A missing id extra leaves pharmacyId at -1, and a missing name becomes an empty
                // string instead of null.
                viewModel.pharmacyName = data.getStringExtra("PHARMACY_SELECTED_NAME_KEY").orEmpty()
                // The observer of this signal calls binding.invalidateAll, so the shown pharmacy
                // name refreshes.
                viewModel.pharmacyNameChangedLiveData.value = Unit
            }
            // Runs for every result, including a cancelled search, so transmittability is always
            // recomputed after returning.
            viewModel.updateTransmitState()
        }


    private companion object {
        /**
         * Request codes for the startActivityForResult calls; onActivityResult branches on them.
         */
        private const val REQUEST_CODE_PREVIEW = 101
        private const val REQUEST_CODE_CAMERA = 102
        /**
         * The add-image button is disabled when the list holds exactly this many photos.
         */
        private const val IMAGE_SELECT_ENABLED_MAX_COUNT = 10

        /**
         * Extra sent to the album screen that identifies this screen as the caller.
         */
        private const val FROM_SCREEN_NAME_KEY = "FROM_SCREEN_KEY"
        private const val FROM_SCREEN_NAME_STRING_PRESCRIPTION = "FROM_SCREEN_NAME_PRESCRIPTION"
        /**
         * Serves as the empty-list size, and minus one it gives -1, the "no index" value checked
         * in the delete result.
         */
        private const val DEFAULT_VALUE = 0

        /**
         * Result code from the picture viewer meaning an image was deleted; RESULT_COMPLETE is
         * what this activity returns to its caller after a successful send.
         */
        private const val RESULT_DELETE: Int = 1001
        private const val RESULT_COMPLETE: Int = 201
    }

    // カメラ撮影画像のパス
    private var currentPhotoPath: String? = null
    /**
     * Content URI for the same file as currentPhotoPath; openCamera sets both before launching,
     * and the camera result is used only if both are non-null.
     */
    private var cameraImageUri: Uri? = null

    /**
     * Assigned in onCreate and used only there to read the patient's phone number and email.
     */
    private lateinit var dbHelper: DatabaseHelper

    /**
     * Built lazily, so the RxPermissions instance is created on the first permission request.
     */
    private val permissionsLazy = lazy { RxPermissions(this) }
    /**
     * Parsed from the intent once; every read in onCreate shares the same params object.
     */
    private val paramsLazy: Lazy<PrescriptionTransmitParams> = lazy {
        IntentExtras.get(intent, "PRESCRIPTION_TRANSMIT_PARAMS_KEY")
    }
    /**
     * Order matters: the factory is set before viewModel is touched, the photo list is filled
     * before it is bound, and every observer is registered before getPharmacyList runs, so its
     * load signal reaches pharmacyListLoadedLiveData's observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelFactory = AppComponentProvider.get(applicationContext).component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_prescription_transmit)

        // インテントから受け取ったパラメータを保持する
        viewModel.pharmacyId = paramsLazy.value.partnerId
        viewModel.pharmacyName = paramsLazy.value.partnerName

        var isRemovedImageList = false
        // Nulls are dropped, then an image is kept only if isInvalidImageFormat is false; the also
        // block records any rejection. Example: three images with one rejected leave two in the
        // list and raise one error.
        val imageList = paramsLazy.value.imageList
            .filterNotNull()
            .filter { imageModel ->
                !viewModel.isInvalidImageFormat(imageModel.prescriptionImage).also {
                    if (it) {
                        isRemovedImageList = true
                    }
                }
            }
        viewModel.photoList.addAll(
            imageList
        )

        // The observer for errorMessage is registered further down, but LiveData hands its latest
        // value to an observer once it becomes active, so this alert still shows.
        if (isRemovedImageList) {
            viewModel.errorMessage.value =
                viewModel.context.getString(R.string.prescription_transmit_paramas_error_text)
        }
        // Set before the observer exists; on start the observer gets it and refreshes the grid,
        // attention text, add button and transmit state for the initial list.
        viewModel.photoListChangedLiveData.value = true
        binding.viewModel = viewModel

        // DBから電話番号とメールアドレスを取得する
        dbHelper = DatabaseHelper.getInstance(this)
        // The phone number also seeds prescriptionNumber; if the database returns null, both keep
        // the view model's defaults.
        dbHelper.getPhoneNumber(dbHelper.patientId)?.let { phoneNumber ->
            viewModel.phoneNumber = phoneNumber
            viewModel.prescriptionNumber = phoneNumber
        }
        // The stored email fills both the editable address and the confirmed address.
        dbHelper.getEmail(dbHelper.patientId)?.let { email ->
            viewModel.email = email
            viewModel.confirmedMailAddress = email
        }

        // ツールバーの設定
        viewModel.toolbarState.run {
            navigationIcon.set(R.drawable.ic_arrow_back_white_24dp)
            title.set(
                getString(
                    R.string.cmn_prescription_transmit
                )
            )
            // The toolbar arrow goes through onBackPressed, so it gets the same unsaved-change
            // confirmation as the system back action.
            onNavigationClick = { onBackPressed() }
        }

        // 画像リストの設定
        binding.imageListView.adapter = PrescriptionImageAdapter(viewModel)
        // Three columns, so the ten-image limit fills at most four rows.
        val layoutManager = GridLayoutManager(this, 3)
        binding.imageListView.layoutManager = layoutManager


        // BusからPhotoSelectedEventを受けとったら選択された写真をViewModelに渡す
        Bus.eventBus.ofType(PhotoSelectedEvent::class.java)
            .subscribe { event ->
                viewModel.setSelectedPhoto(event.selectedPhoto)
            }
            .autoDispose(this)

        // メッセージ入力の監視
        binding.messageEdit.addTextChangedListener(
            MessageTextWatcher(
                this
            )
        )
        // Replaces any filters set on this field, leaving TextInputFilter as the only one.
        binding.messageEdit.filters = arrayOf<InputFilter>(TextInputFilter())

        // 電話番号入力の監視
        binding.telInputText.addTextChangedListener(
            TelTextWatcher(
                this
            )
        )

        // The watcher receives this activity to report email edits.
        binding.mailInputText.addTextChangedListener(
            MailTextWatcher(
                this
            )
        )
        
        // 確認文のリンク設定
        val textView = binding.textDescription
        // The description text comes from the layout; each occurrence of either highlight resource
        // string inside it becomes a clickable span plus a link-colored span.
        val spanText = textView.text
        val agreeText = getString(R.string.medicine_prescription_transmit_check_highlight1)

        val spanableText = Spannable.Factory.getInstance().newSpannable(spanText)

        // The highlight string is compiled as a regular expression pattern, and the loop spans
        // every match, not just the first.
        val agreeMatcher = Pattern.compile(agreeText).matcher(spanText)
        while (agreeMatcher.find()) {
            // GoToUrl receives the highlight text itself; its onClick compares that text with the
            // resource strings to pick an action.
            spanableText.setSpan(GoToUrl(agreeText), agreeMatcher.start(), agreeMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spanableText.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.color_link
                    )
                ), agreeMatcher.start(), agreeMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val notAgreeText = getString(R.string.medicine_prescription_transmit_check_highlight2)
        val notAgreeMatcher = Pattern.compile(notAgreeText).matcher(spanText)
        while (notAgreeMatcher.find()) {
            spanableText.setSpan(GoToUrl(notAgreeText), notAgreeMatcher.start(), notAgreeMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spanableText.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.color_link
                    )
                ), notAgreeMatcher.start(), notAgreeMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The rebuilt spannable replaces the original text; the base color is set to black so only
        // the spans show the link color.
        textView.text = spanableText
        val color = ContextCompat.getColor(this, R.color.black_text)
        textView.setTextColor(color)
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()

        // 画像追加ボトムシートの表示
        viewModel.dateSelectableLiveData.observe(this) {
            // ダイアログ表示
            val addTag = "PrescriptionAddImageBottomSheetDialog"
            // The tag lookup keeps repeated signals from stacking a second bottom sheet on top of
            // one already shown.
            if (supportFragmentManager.findFragmentByTag(addTag) == null) {
                val dialog = PrescriptionAddImageBottomSheetDialog()
                val bundle = Bundle()
                dialog.arguments = bundle
                dialog.show(supportFragmentManager, addTag)
            }
        }

        // 画像リストの更新
        viewModel.photoListChangedLiveData.observe(this) {
            binding.imageListView.adapter?.notifyDataSetChanged()
            // The attention text is visible only while the list is empty.
            if (viewModel.photoList.size == DEFAULT_VALUE) {
                binding.txtAttentionImage.visibility = View.VISIBLE
            } else {
                binding.txtAttentionImage.visibility = View.GONE
            }
            // 画像選択ボタンの活性化/非活性化判定
            binding.addImageButton.run {
                // Example: at 10 photos the button is disabled; after one deletion, 9 enables it
                // again.
                isEnabled = viewModel.photoList.size != IMAGE_SELECT_ENABLED_MAX_COUNT
            }
            viewModel.updateTransmitState()
        }

        // 受取日時選択ダイアログを表示
        viewModel.facilityDaysLoadedLiveData.observe(this) {
            // Fired once facility business days are loaded; the date picker uses them for its
            // bounds.
            prescreptionDateDialog()
        }

        // 薬局選択を表示
        viewModel.pharmacyListLoadedLiveData.observe(this) {
            // An empty pharmacy list sends the user to the search screen, whose result goes
            // through activityResultLauncher; otherwise the pharmacy choice dialog opens.
            if (viewModel.pharmacyList.isEmpty()) {
                // 薬局リストが空の場合は薬局検索画面に遷移
                val intent = Intent(this, SearchConditionsActivity::class.java)
                intent.putExtra(
                    "MEDICAL_INSTITUTION_INFO_PARAMS_KEY",
                    MedicalInstitutionInfoParams.FromPrescriptionTransmit
                )
                activityResultLauncher.launch(intent)
            } else {
                showSelectPrescreptionDialog()
            }
        }

        // 処方箋送信画面を終了させる
        viewModel.receiveDateSelectedLiveData.observe(this) {
            // Closes via onBackPressed, so the confirmation dialog still appears when
            // hasPhotoChanged is set.
            onBackPressed()
        }

        viewModel.pharmacyNameChangedLiveData.observe(this) {
            binding.invalidateAll()
        }

        viewModel.messageResIdLiveData.observe(this) {
            // The emitted value is an index into photoList; the image path goes to the viewer as
            // both path and url. onActivityResult removes whatever index the viewer returns under
            // delete_index.
            viewModel.photoList[it].let { photo ->
                val intent = PrescriptionPictureViewerActivity.IntentFactory.createIntent(
                    context = this,
                    fromStorage = photo.isStorage,
                    path = photo.prescriptionImage,
                    targetId = photo.imageId,
                    url = photo.prescriptionImage,
                    index = it,
                    deletable = true,
                )
                // Uses the request-code API, so the result arrives in onActivityResult under
                // REQUEST_CODE_PREVIEW.
                startActivityForResult(intent, REQUEST_CODE_PREVIEW)
            }
        }

        viewModel.loadingEvent.observe(this) {
            if (it) {
                // A true value shows the loading indicator and a false value hides it.
                showLoading(false)
            } else {
                hideLoading()
            }
        }

        // On success a completion event goes out on the bus, result code 201 is set for the
        // caller, and the screen closes without the confirmation dialog.
        viewModel.transmitSucceededLiveData.observe(this) {
            Bus.post(PrescriptionTransmitCompleteEvent(true))
            setResult(RESULT_COMPLETE)
            finish()
        }

        viewModel.transmittableLiveData.observe(this) {
            // Mirrors the view model's computed state; updateTransmitState is called after every
            // photo, pharmacy or date change.
            binding.buttonTransmit.isEnabled = it
        }

        viewModel.emailInvalidLiveData.observe(this) {
            val errorMessage = getString(R.string.dialog_prescription_transmit_message_over)
            // Validation errors pass false as the last argument, while showTransmitError passes
            // true.
            PrescriptionTransmitErrorDialog.Launcher.show(
                supportFragmentManager,
                errorMessage,
                false
            )
        }

        viewModel.phoneInvalidLiveData.observe(this) {
            val errorMessage = getString(R.string.dialog_prescription_transmit_error_contact_format)
            PrescriptionTransmitErrorDialog.Launcher.show(
                supportFragmentManager,
                errorMessage,
                false
            )
        }

        viewModel.errorResId.observe(this) {
            ToastHelper.show(
                this,
                getString(it)
            )
        }

        // アラートダイアログ
        viewModel.errorMessage.observe(this) {
            // Any alert first clears the loading state, so no spinner stays behind the dialog.
            viewModel.loadingEvent.value = false
            // Accepts a String or an AlertMessageModel, whose null message becomes empty text; any
            // other value type makes error() throw IllegalStateException.
            when (it) {
                is String -> {
                    CmnErrorDialog.CmnErrorDialogLauncher.show(
                        supportFragmentManager,
                        message = it,
                        positiveText = getString(R.string.returnTop),
                        negativeText = null
                    )
                }

                is AlertMessageModel -> {
                    CmnErrorDialog.CmnErrorDialogLauncher.show(
                        supportFragmentManager,
                        message = it.message ?: "",
                        positiveText = getString(R.string.returnTop),
                        negativeText = null
                    )
                }

                else -> {
                    error("Illegal ArgumentError")
                }
            }
        }

        // 薬局検索画面への遷移
        viewModel.showDatePickerLiveData.observe(this) {
            // Opens the pharmacy search screen with the same params as the empty-list case, so the
            // chosen pharmacy comes back through activityResultLauncher.
            val intent = Intent(this, SearchConditionsActivity::class.java)
            intent.putExtra(
                "MEDICAL_INSTITUTION_INFO_PARAMS_KEY",
                MedicalInstitutionInfoParams.FromPrescriptionTransmit
            )
            activityResultLauncher.launch(intent)
        }

        // 薬局リストを取得
        viewModel.getPharmacyList()
    }

    /**
     * Compares its stored text with the two highlight strings: the first opens the
     * terms-of-service screen, and the second shows a browser confirmation dialog titled with the
     * privacy policy, whose positive click lambda is empty. Text matching neither does nothing.
     */
    inner class GoToUrl(val url: String) : ClickableSpan() {
        override fun onClick(view: View) {
            when (url) {
                getString(R.string.medicine_prescription_transmit_check_highlight1) -> {
                    startActivity(
                        Intent(this@PrescriptionTransmitActivity, AddResgiterTermsOfServiceActivity::class.java)
                    )
                }
                getString(R.string.medicine_prescription_transmit_check_highlight2) -> {
                    val privacyPolicy = getString(R.string.privacy_policy)
                    val message = getString(R.string.dialog_browser_confirm_message)
                    CmnDialogHelper.showConfirmDialog(
                        this@PrescriptionTransmitActivity,
                        privacyPolicy,
                        "",
                        message,
                        R.string.returnTop,
                        R.string.cancel,
                    ) { _, _ ->
                    }
                }
            }
        }
    }

    /**
     * The error dialogs here need no follow-up action, so both callbacks are empty.
     */
    override fun onConfirm(dialog: CmnErrorDialog, input: String?) {
        // NOP
        // do nothing.
    }

    override fun onCancel(dialog: CmnErrorDialog) {
        // NOP
        // do nothing.
    }

    /**
     * Tracks the tap first. On Android 13 and later only READ_MEDIA_IMAGES is requested; earlier
     * versions request both external-storage permissions. Granting opens the album, and a denial
     * shows the ask-again dialog.
     */
    override fun onGallerySelected(dialog: PrescriptionAddImageBottomSheetDialog) {
        // Analyticsイベント送信
        viewModel.trackEvent(FirebaseAnalyticsEventType.PRESCRIPTION_SEND_REGIST_NEW_SELECT_IMAGE_BTN)
        // パーミッションの確認
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermissions(
                permissionsLazy.value,
                arrayOf(
                    permission.READ_MEDIA_IMAGES
                ),
                onGranted = { openAlbum(this@PrescriptionTransmitActivity) },
                onError = {
                    showPermissionDeniedDialog(this)
                }
            )
        } else {
            checkPermissions(
                permissionsLazy.value,
                arrayOf(
                    permission.READ_EXTERNAL_STORAGE,
                    permission.WRITE_EXTERNAL_STORAGE
                ),
                onGranted = { openAlbum(this@PrescriptionTransmitActivity) },
                onError = {
                    showPermissionDeniedDialog(this)
                }
            )
        }
    }

    /**
     * Sends the current select mode (MULTIPLE when unset), the current photo count and the limit
     * 10. Chosen photos come back as a PhotoSelectedEvent on the bus, so this uses startActivity
     * with no result.
     */
    private fun openAlbum(activity: PrescriptionTransmitActivity) {
        val selectedConditions = PhotoSelectConditionsModel(
            viewModel.photoSelectModeLiveData.value ?: SelectModeType.MULTIPLE,
            viewModel.photoList.size,
            10
        )

        val intent = Intent(activity, AlbumSelectActivity::class.java).apply {
            putExtra("SELECTED_CONDITIONS_KEY", selectedConditions)
            putExtra(FROM_SCREEN_NAME_KEY, FROM_SCREEN_NAME_STRING_PRESCRIPTION)
        }
        activity.startActivity(intent)
    }

    /**
     * Requests the camera permission together with the same storage permissions as the album path;
     * the analytics event is sent after the request is made, whatever its outcome.
     */
    override fun onCameraSelected(dialog: PrescriptionAddImageBottomSheetDialog) {
        // パーミッションの確認
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermissions(
                permissionsLazy.value,
                arrayOf(
                    permission.READ_MEDIA_IMAGES,
                    permission.CAMERA
                ),
                onGranted = { openCamera(this@PrescriptionTransmitActivity) },
                onError = {
                    showPermissionDeniedDialog(this)
                }
            )
        } else {
            checkPermissions(
                permissionsLazy.value,
                arrayOf(
                    permission.READ_EXTERNAL_STORAGE,
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.CAMERA
                ),
                onGranted = { openCamera(this@PrescriptionTransmitActivity) },
                onError = {
                    showPermissionDeniedDialog(this)
                }
            )
        }
        viewModel.trackEvent(FirebaseAnalyticsEventType.PRESCRIPTION_SEND_REGIST_NEW_CAMERA_BTN)
    }

    /**
     * Launches only if some app handles ACTION_IMAGE_CAPTURE, and shows a processing error
     * otherwise. If createImageFile throws, photoFile stays null and the camera does not start,
     * yet the camera screen view is still tracked.
     */
    private fun openCamera(activity: PrescriptionTransmitActivity) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent.resolveActivity(activity.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = activity.createImageFile()
            } catch (e: IOException) {
                // Do nothing.
            }

            activity.viewModel.trackScreen(
                activity,
                FirebaseAnalyticsScreenType.PRESCRIPTION_SEND_CAMERA
            )

            photoFile?.let {
                // The authority is the package name plus ".fileprovider"; the camera writes the
                // full-size image to this URI instead of returning it in the result intent.
                activity.cameraImageUri =
                    FileProvider.getUriForFile(
                        activity,
                        "${activity.applicationContext.packageName}.fileprovider",
                        it
                    )
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraImageUri)
                activity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA)
            }
        } else {
            activity.viewModel.errorMessage.value =
                activity.getString(R.string.cmn_processing_error)
        }
    }

    /**
     * Shows the dialog that offers a way to settings; choosing it comes back through
     * onSettingsRequested.
     */
    private fun showPermissionDeniedDialog(activity: PrescriptionTransmitActivity) {
        val message = activity.getString(R.string.dialog_permission_denied_ask_again_message)
        PermissionDeniedAskAgainDialog.run {
            show(activity.supportFragmentManager, message)
        }
    }

    override fun onSettingsRequested(dialog: PermissionDeniedAskAgainDialog) {
        openAppSettings()
    }

    /**
     * Names the file prescription_ plus a timestamp in yyyyMMdd_HHmmss form and records its
     * absolute path. It only builds the path, since a File object does not create anything on
     * disk. From Android 10 it uses the app's own Pictures directory, where !! throws if that is
     * unavailable; older versions use the shared Pictures directory.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        }

        return File(
            storageDir,
            "prescription_$timeStamp.jpg"
        ).apply {
            currentPhotoPath = absolutePath
            Logger.d("### cameraImageFile:[${currentPhotoPath}] ###")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled for the camera, so a cancelled capture leaves the path fields
        // as they were.
        when (requestCode) {
            // カメラ撮影後に実行
            REQUEST_CODE_CAMERA -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // If either field is null, both are cleared and an error is shown instead
                        // of saving, so a half-set pair is never used.
                        if (currentPhotoPath == null || cameraImageUri == null) {
                            currentPhotoPath = null
                            cameraImageUri = null
                            viewModel.errorMessage.value =
                                getString(R.string.cmn_processing_error_photo)
                            return
                        }

                        viewModel.saveCameraStreamImage(currentPhotoPath!!, cameraImageUri!!)
                    }
                }
            }

            REQUEST_CODE_PREVIEW -> {
                when (resultCode) {
                    // 処方せんビューアで削除された場合
                    RESULT_DELETE -> {
                        // A missing intent or extra gives -1, and only -1 skips removal. Example:
                        // delete_index 2 removes the third photo, marks the form changed and
                        // triggers the list refresh.
                        val deleteIndex: Int = data?.getIntExtra("delete_index", -1) ?: -1
                        deleteIndex.let {
                            if (deleteIndex != DEFAULT_VALUE - 1) {
                                viewModel.photoList.removeAt(deleteIndex)
                                viewModel.hasPhotoChanged = true
                                viewModel.photoListChangedLiveData.value = true
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackScreen(this, FirebaseAnalyticsScreenType.PRESCRIPTION_SEND_FORM)
    }
    /**
     * With changes pending, the screen closes only through onFinishConfirmed; the tag check stops
     * a second dialog. hasPhotoChanged is also set by date selection and deletions.
     */
    override fun onBackPressed() {
        // 変更がある場合は確認ダイアログ表示
        if (viewModel.hasPhotoChanged) {
            val manager = supportFragmentManager
            val dialog: PrescriptionTransmitFinishConfirmDialog = PrescriptionTransmitFinishConfirmDialog()
            val arguments = Bundle()
            dialog.arguments = arguments
            if (manager.findFragmentByTag("PrescriptionTransmitFinishConfirmDialog") == null) {
                dialog.show(manager, "PrescriptionTransmitFinishConfirmDialog")
            }
        } else {
            finish()
        }
    }

    override fun onFinishConfirmed(dialog: PrescriptionTransmitFinishConfirmDialog) {
        finish()
    }

    /**
     * The tag lookup keeps a second pharmacy dialog from opening while one is shown.
     */
    private fun showSelectPrescreptionDialog() {
        // 薬局選択ダイアログの表示
        val tag = "SelectPharmacyDialog"
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            SelectPharmacyDialog().show(supportFragmentManager, tag)
        }
    }

    /**
     * Shows the transmit error dialog with true as its last argument, unlike the validation errors
     * in onCreate.
     */
    fun showTransmitError(errorMessage: String) {
        PrescriptionTransmitErrorDialog.Launcher.show(
            supportFragmentManager,
            errorMessage,
            true
        )
    }

    /**
     * The tag lookup prevents duplicate pickers. Without business days the earliest time is today
     * at 9:00, and with them it is the current time. The initial selection is the previously
     * chosen receiveDate, or the earliest time if none. Example: at 14:30 with no business days,
     * both arguments are today at 9:00.
     */
    private fun prescreptionDateDialog() {
        // 日程選択ダイアログの表示
        val tag = "PrescriptionDatePickerDialog"
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val todayDate = if (viewModel.facilityBusinessDays == null) {
                LocalDateTime.now().withHour(9).withMinute(0)
            } else {
                LocalDateTime.now()
            }
            val selectDatetime = viewModel.receiveDate
            if (selectDatetime == null) {
                Logger.d("### selectDatetime:[nothing] ###")
                PrescriptionDatePickerDialog.Launcher.show(
                    supportFragmentManager,
                    todayDate,
                    todayDate,
                    viewModel.facilityBusinessDays
                )
            } else {
                selectDatetime.let {
                    Logger.d("### selectDatetime:[$it] ###")
                    PrescriptionDatePickerDialog.Launcher.show(
                        supportFragmentManager,
                        todayDate,
                        it,
                        viewModel.facilityBusinessDays
                    )
                }
            }
        }
    }

    /**
     * Stores the chosen time and its display text, rebinds the views, marks the form changed so
     * back asks for confirmation, and recomputes transmittability.
     */
    override fun onDateSelected(
        dialog: PrescriptionDatePickerDialog,
        requestDateTime: LocalDateTime
    ) {
        viewModel.receiveDate = requestDateTime
        // The empty [] sections emit nothing; the output is month and day unpadded with literal
        // markers, the short weekday name of the default locale in parentheses, then the unpadded
        // hour and two-digit minutes.
        val formatter = DateTimeFormatter.ofPattern("[]M月[]d日 (E) []H:mm")
        viewModel.receiveDateText = requestDateTime.format(formatter)
        binding.invalidateAll()
        viewModel.hasPhotoChanged = true
        viewModel.updateTransmitState()
    }
}
