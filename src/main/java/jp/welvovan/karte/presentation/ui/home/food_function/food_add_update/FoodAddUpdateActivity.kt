/*
 * Drives the add and detail screen for one meal, which is kept in the view model's foodModel and
 * redrawn from it by render. A meal not yet on the server is always editable; a registered one
 * becomes editable only after the menu's update switches the view model to edit mode. User actions
 * go out to dialogs and other screens and come back through listener callbacks, Bus events or
 * onActivityResult. Each of these changes foodModel and calls render, or hands work to a
 * view-model coroutine. LiveData from the view model drives the loading overlay, errors, forced
 * logout, closing, and the result carrying earned points.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import databinding.ActivityFoodAddUpdateBinding
import databinding.AdapterFoodAddUpdateBinding
import di.appComponent
import java.io.File
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeValue
import jp.welvovan.karte.models.eventbus.FoodCommentEvent
import jp.welvovan.karte.models.eventbus.PhotoSelectedEvent
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.models.food.TrackEventType
import jp.welvovan.karte.models.photo_select.PhotoSelectConditionsModel
import jp.welvovan.karte.presentation.ui.album_select.AlbumSelectActivity
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.home.food_function.common.dialog.FoodUpdateFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.dialog.FoodAddImageBottomSheetDialog
import jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.dialog.FoodAddUpdatePickerDialog
import jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.dialog.FoodDeleteConfirmDialog
import jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.dialog.FoodUpdateDeleteBottomSheetDialog
import jp.welvovan.karte.presentation.ui.home.food_function.food_comment.FoodCommentActivity
import jp.welvovan.karte.presentation.ui.photo_select.SelectModeType
import jp.welvovan.karte.presentation.ui.pictureviewer.PictureViewerActivity
import jp.welvovan.karte.utils.Bus
import kotlinx.coroutines.launch
import util.autoDispose

/**
 * A meal: its day and time, its photos (from the camera or the gallery) with their comments. A new meal
 * is saved (photos uploaded, then the record); a recorded one is shown, and edited or deleted from its
 * menu. A save closes the screen with the points it earned (result 1001, FOOD_POINT_ADD_MODEL_KEY).
 */
class FoodAddUpdateActivity : BaseActivity(),
    FoodAddImageBottomSheetDialog.OnFoodAddImageBottomSheetListener,
    FoodAddUpdatePickerDialog.OnFoodAddUpdatePickerListener,
    FoodDeleteConfirmDialog.OnFoodDeleteConfirmListener,
    FoodUpdateDeleteBottomSheetDialog.OnFoodUpdateDeleteBottomSheetListener,
    FoodUpdateFinishConfirmDialog.OnFoodAddUpdateFinishConfirmListener,
    AuthErrorDialog.OnAuthErrorListener {

    /**
     * Puts in the four extras that onCreate reads. The model goes in as Serializable, since
     * onCreate casts getSerializableExtra back to FoodAddUpdateModel.
     */
    object IntentFactory {
        /** [isRegistered]: the meal is on the server and shown; [isEditMode]: it opens for editing. */
        fun createIntent(context: Context, isOldFood: Boolean, isRegistered: Boolean, isEditMode: Boolean, model: FoodAddUpdateModel): Intent =
            Intent(context, FoodAddUpdateActivity::class.java)
                .putExtra(IS_OLD_FOOD_KEY, isOldFood)
                .putExtra(IS_REGISTERED_KEY, isRegistered)
                .putExtra(IS_EDIT_MODE_KEY, isEditMode)
                .putExtra(MODEL_KEY, model)
    }

    /**
     * Set at the top of onCreate. viewModel must not be touched before that, or this lateinit read
     * throws.
     */
    private lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy, so the provider is built on first use, after viewModelFactory is set.
     * ViewModelProvider returns the same instance across configuration changes.
     */
    private val viewModel: FoodAddUpdateViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[FoodAddUpdateViewModel::class.java]
    }

    lateinit var binding: ActivityFoodAddUpdateBinding
    private var isOldFood = false
    private var isRegistered = false
    /**
     * The camera photo's file path and content Uri. Both are set before the camera starts and read
     * in onActivityResult. They are saved in onSaveInstanceState so they survive a recreation
     * while the camera app is in front.
     */
    private var currentPhotoPath: String? = null
    private var cameraImageUri: Uri? = null

    /**
     * True for a meal not yet registered, in any mode; for a registered meal, true only in edit
     * mode. It gates the date picker, add, save, delete and the back-press check.
     */
    private val isEditable get() = !isRegistered || viewModel.isEditMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelFactory = applicationContext.appComponent.component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_food_add_update)
        binding.vm = viewModel
        isOldFood = intent.getBooleanExtra(IS_OLD_FOOD_KEY, false)
        isRegistered = intent.getBooleanExtra(IS_REGISTERED_KEY, false)
        // The intent is read only on a fresh start. After a configuration change the view model
        // still holds the edited meal, and reading the extras again would overwrite it.
        if (savedInstanceState == null) {
            viewModel.isEditMode = intent.getBooleanExtra(IS_EDIT_MODE_KEY, false)
            viewModel.foodModel = intent.getSerializableExtra(MODEL_KEY) as FoodAddUpdateModel
            // JSON snapshot of the meal as it was opened. onBackPressed compares the current meal
            // with it to decide whether to ask before leaving.
            viewModel.originalFoodJson = Gson().toJson(viewModel.foodModel)
        } else {
            currentPhotoPath = savedInstanceState.getString(PHOTO_PATH_KEY)
            cameraImageUri = savedInstanceState.getParcelable(PHOTO_URI_KEY)
        }

        viewModel.toolbarState.apply {
            title.set(getString(if (isRegistered) R.string.food_detail_title else R.string.food_add_title))
            navigationIcon.set(R.drawable.ic_back)
            onNavigationClick = { onBackPressed() }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = ImageAdapter()
        // A registered meal outside edit mode ignores taps on the date.
        binding.dateTime.setOnClickListener { if (isEditable) showPicker() }
        binding.addImage.setOnClickListener {
            // canAddFoodImage decides. When it refuses, the message goes through errorMessage and
            // shows in the same dialog as other errors.
            if (viewModel.canAddFoodImage()) FoodAddImageBottomSheetDialog().show(supportFragmentManager, "FoodAddImageBottomSheetDialog")
            else viewModel.errorMessage.value = getString(R.string.food_image_max_over)
        }
        binding.menuButton.setOnClickListener {
            FoodUpdateDeleteBottomSheetDialog().apply { arguments = Bundle().apply { putBoolean("IS_OLD_FOOD_KEY", isOldFood) } }
                .show(supportFragmentManager, "FoodUpdateDeleteBottomSheetDialog")
        }
        binding.saveButton.setOnClickListener { save() }

        // Album picks arrive as this event. SetSelectedPhoto runs in the view model's scope rather
        // than the activity's.
        Bus.listen(PhotoSelectedEvent::class.java).subscribe { event ->
            viewModel.viewModelScope.launch { SetSelectedPhoto(viewModel, false, event.selectedPhoto)(this) }
        }.autoDispose(this)
        // A comment edit comes back as the whole meal, which replaces foodModel before render.
        Bus.listen(FoodCommentEvent::class.java).subscribe { event ->
            viewModel.foodModel = event.food
            render()
        }.autoDispose(this)

        // loadingEvent and registering drive the same overlay, so whichever changed last decides
        // whether it shows.
        viewModel.loadingEvent.observeValue(this) { if (it) showLoading(false) else hideLoading() }
        viewModel.registering.observeValue(this) { if (it) showLoading(false) else hideLoading() }
        viewModel.errorMessage.observeValue(this) {
            AlertDialog.Builder(this).setMessage(it.toString()).setPositiveButton(R.string.word_ok, null).show()
        }
        // duplicateEvent opens AuthErrorDialog, whose callback onAuthError logs out and goes to
        // login.
        viewModel.duplicateEvent.observeValue(this) { AuthErrorDialog.AuthErrorDialogLauncher.show(supportFragmentManager) }
        viewModel.addFoodImagesEvent.observeValue(this) { render() }
        viewModel.selectedImageIndex.observeValue(this) { render() }
        viewModel.closeEvent.observeValue(this) { finish() }
        // A finished save closes the screen with result code 1001 and the event's value under
        // FOOD_POINT_ADD_MODEL_KEY.
        viewModel.pointAddEvent.observeValue(this) {
            setResult(FOOD_POINT_ADD_RESULT_CODE, Intent().putExtra(FOOD_POINT_ADD_MODEL_KEY, it))
            finish()
        }
        // First draw, made after every subscription and observer is in place.
        render()
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackerUseCase.track(this, FirebaseAnalyticsScreenType.FOOD_DETAIL)
    }

    override fun onDestroy() {
        Bus.unregister(this)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(PHOTO_PATH_KEY, currentPhotoPath)
        outState.putParcelable(PHOTO_URI_KEY, cameraImageUri)
    }

    /** Shows the meal as the model holds it, and the buttons its mode offers. */
    private fun render() {
        val model = viewModel.foodModel
        binding.dateTime.text = getString(R.string.food_date_time, model.groupDate, model.groupTime)
        // Add and save show together only when the meal is editable. The menu shows exactly when
        // they are hidden, so one of the two always appears.
        binding.addImage.visibility = if (isEditable) android.view.View.VISIBLE else android.view.View.GONE
        binding.saveButton.visibility = binding.addImage.visibility
        binding.menuButton.visibility = if (isEditable) android.view.View.GONE else android.view.View.VISIBLE
        // The adapter reads foodImages straight from the view model, so this full refresh is how
        // any change to the meal reaches the list.
        binding.recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun save() {
        val images = viewModel.foodModel.foodImages
        // A row counts as empty when it has neither a photo nor a comment. all returns true for an
        // empty list, so a meal with no rows is refused too.
        if (images.all { it.foodImage.isEmpty() && it.foodImageComment.isEmpty() }) {
            viewModel.errorMessage.value = getString(R.string.food_nothing_entered)
            return
        }
        // The save runs in viewModelScope, so a configuration change does not cancel it.
        viewModel.viewModelScope.launch { viewModel.foodRegister(this) }
    }

    private fun showPicker() {
        val model = viewModel.foodModel
        FoodAddUpdatePickerDialog().apply {
            arguments = Bundle().apply {
                // Only an unregistered meal may move to another day and time; a registered one in
                // edit mode still opens the picker, with this flag false.
                putBoolean("IS_DATETIME_UPDATE_AVAILABLE_KEY", !isRegistered)
                putString("RECORD_DATE_KEY", org.threeten.bp.LocalDate.now().toString())
                // The current choice is sent as the date and time joined by one space.
                putString("SELECT_DATETIME_KEY", "${model.groupDate} ${model.groupTime}")
            }
        }.show(supportFragmentManager, "FoodAddUpdatePickerDialog")
    }

    override fun onBackPressed() {
        // Only an editable meal can have changes. Any difference from the snapshot, including a
        // changed date or comment, asks for confirmation instead of leaving.
        if (isEditable && Gson().toJson(viewModel.foodModel) != viewModel.originalFoodJson) {
            FoodUpdateFinishConfirmDialog().show(supportFragmentManager, "FoodUpdateFinishConfirmDialog")
            return
        }
        super.onBackPressed()
    }

    /**
     * Confirming discards the changes by finishing without saving.
     */
    override fun onUpdateFinishConfirmed(dialog: FoodUpdateFinishConfirmDialog) = finish()

    override fun onAuthError(from: AuthErrorDialog) {
        viewModel.logout()
        moveToLoginScreen()
    }

    override fun onDateTimeSelected(dialog: FoodAddUpdatePickerDialog, date: String, time: String) {
        viewModel.foodModel.groupDate = date
        viewModel.foodModel.groupTime = time
        render()
    }

    override fun onCameraSelected(dialog: FoodAddImageBottomSheetDialog) {
        // A new file for each shot, in the app's external pictures folder, named by the current
        // time in milliseconds.
        val photo = File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "food_${System.currentTimeMillis()}.jpg")
        currentPhotoPath = photo.absolutePath
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        cameraImageUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photo)
        viewModel.trackerUseCase.track(this, FirebaseAnalyticsScreenType.FOOD_DETAIL_CAMERA)
        // The photo is read back from the stored path and uri in onActivityResult, not from the
        // returned data.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri), REQUEST_CODE_CAMERA)
    }

    override fun onGallerySelected(dialog: FoodAddImageBottomSheetDialog) {
        // Counts only rows that hold a photo; comment-only rows are left out.
        val photoCount = viewModel.foodModel.foodImages.count { it.foodImage.isNotEmpty() }
        // Started without a request code, so nothing returns to onActivityResult. This screen
        // takes album photos from the PhotoSelectedEvent subscription.
        startActivity(Intent(this, AlbumSelectActivity::class.java)
            .putExtra("SELECTED_CONDITIONS_KEY", PhotoSelectConditionsModel(SelectModeType.MULTIPLE, photoCount, 10))
            .putExtra("FROM_SCREEN_KEY", "FROM_SCREEN_NAME_FOOD"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Copied to locals so the null checks smart-cast. A cancelled shot, or a missing path or
        // uri, adds nothing.
        val path = currentPhotoPath
        val uri = cameraImageUri
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && path != null && uri != null) {
            viewModel.viewModelScope.launch { SaveCameraStreamImage(path, viewModel, uri, false)(this) }
        }
    }

    override fun onUpdateClicked(dialog: FoodUpdateDeleteBottomSheetDialog) {
        // Edit mode makes isEditable true, so render shows add and save and hides the menu. The
        // track event type marks the later save as an update.
        viewModel.isEditMode = true
        viewModel.foodModel.trackEventType = TrackEventType.UPDATE_FOOD
        render()
    }

    /**
     * Passes index -1, unlike the row positions the photo delete buttons pass. onDeleteConfirmed
     * hands either value to foodDelete unchanged.
     */
    override fun onDeleteClicked(dialog: FoodUpdateDeleteBottomSheetDialog) =
        FoodDeleteConfirmDialog.Launcher.show(supportFragmentManager, -1)

    override fun onDeleteConfirmed(dialog: FoodDeleteConfirmDialog, index: Int) {
        viewModel.viewModelScope.launch { viewModel.foodDelete(index) }
    }

    /** The photos of the meal with their comments; a tap opens the comment, a long press the photo. */
    private inner class ImageAdapter : RecyclerView.Adapter<ImageAdapter.Holder>() {
        inner class Holder(val binding: AdapterFoodAddUpdateBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Reads the view model's list on every call, so the count stays in step with render's
         * refresh.
         */
        override fun getItemCount() = viewModel.foodModel.foodImages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(AdapterFoodAddUpdateBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val image = viewModel.foodModel.foodImages[position]
            holder.binding.comment.text = image.foodImageComment
            when {
                // A row with no photo shows the placeholder. A photo in local storage is decoded
                // here, and a server photo is loaded by Glide from its thumbnail.
                image.foodImage.isEmpty() -> holder.binding.image.setImageResource(R.drawable.no_photo)
                image.isStorage -> holder.binding.image.setImageBitmap(
                    jp.welvovan.karte.utils.ImageFileUtils.loadBitmap(600, image.imageId, this@FoodAddUpdateActivity, image.foodImage))
                else -> Glide.with(this@FoodAddUpdateActivity).load(image.foodImageThumbnail).into(holder.binding.image)
            }
            // Delete shows only when the meal is editable and isDeletable allows it.
            holder.binding.deleteButton.visibility =
                if (isEditable && viewModel.isDeletable()) android.view.View.VISIBLE else android.view.View.GONE
            holder.binding.deleteButton.setOnClickListener {
                // bindingAdapterPosition is read at click time, so the index stays right even if
                // rows moved since binding.
                FoodDeleteConfirmDialog.Launcher.show(supportFragmentManager, holder.bindingAdapterPosition)
            }
            holder.itemView.setOnClickListener {
                // The comment screen gets the whole meal and the row index. This screen applies
                // the returned edits from FoodCommentEvent.
                startActivity(Intent(this@FoodAddUpdateActivity, FoodCommentActivity::class.java)
                    .putExtra("FOOD_ADD_UPDATE_INDEX_KEY", holder.bindingAdapterPosition)
                    .putExtra("IS_EDIT_MODE_KEY", isEditable)
                    .putExtra("FOOD_ADD_UPDATE_MODEL_KEY", viewModel.foodModel))
            }
            holder.binding.image.setOnLongClickListener {
                // image was captured at bind time; on a row without a photo, a long press does
                // nothing.
                if (image.foodImage.isNotEmpty()) {
                    startActivity(Intent(this@FoodAddUpdateActivity, PictureViewerActivity::class.java)
                        .putExtra("IS_STORAGE_KEY", image.isStorage)
                        .putExtra("URL_KEY", image.foodImage)
                        .putExtra("ID_KEY", image.imageId)
                        .putExtra("PATH_KEY", image.foodImage))
                }
                true
            }
        }
    }

    companion object {
        private const val IS_OLD_FOOD_KEY = "IS_OLD_FOOD_KEY"
        private const val IS_REGISTERED_KEY = "IS_REGISTERED_KEY"
        private const val IS_EDIT_MODE_KEY = "IS_EDIT_MODE_KEY"
        private const val MODEL_KEY = "FOOD_ADD_UPDATE_MODEL_KEY"
        private const val PHOTO_PATH_KEY = "PHOTO_PATH_KEY"
        private const val PHOTO_URI_KEY = "PHOTO_URI_KEY"
        /**
         * The request code onActivityResult matches for the camera.
         */
        private const val REQUEST_CODE_CAMERA = 102
        /**
         * The result code the caller sees when a save earned points.
         */
        private const val FOOD_POINT_ADD_RESULT_CODE = 1001
        private const val FOOD_POINT_ADD_MODEL_KEY = "FOOD_POINT_ADD_MODEL_KEY"
    }
}
