/*
 * Hosts the medicine tabs and starts the screens they lead to. showTab swaps fragments inside
 * R.id.container and keeps each tab once it has been created; a newly created tab is refreshed
 * through pendingRefresh and onResumeFragments. Prescriptions open on
 * PrescriptionRegisterTopActivity, either from the list, from a QR read, or as a new manual entry.
 * Photos for a new transmit come from the album through the PhotoSelectedEvent bus, or from the
 * camera through onActivityResult, and both end in selectedImages, whose observer starts
 * PrescriptionTransmitActivity.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import databinding.ActivityMedicineTopBinding2
import di.AppComponentProvider
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionTabScreenModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read.PrescriptionQrReadActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.PrescriptionRegisterTopActivity
import org.threeten.bp.LocalDate
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.dialog.MedicineRegisterConfirmDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list.PrescriptionTabListFragment
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list.dialog.PrescriptionRegisterBottomSheetDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.taking_list.TakingMedicineTabListFragment
import util.LogoutHelper
import util.autoDispose
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import jp.welvovan.karte.models.eventbus.PhotoSelectedEvent
import jp.welvovan.karte.models.photo_select.PhotoSelectConditionsModel
import jp.welvovan.karte.presentation.ui.album_select.AlbumSelectActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitParams
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog.PrescriptionAddImageBottomSheetDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_transmit.PrescriptionTransmitTabListFragment
import jp.welvovan.karte.presentation.ui.photo_select.SelectModeType
import jp.welvovan.karte.utils.Bus

/**
 * The medicine screen (Home's dashboard starts it): the tabs of today's medicines and of the prescriptions, one
 * shown at a time; each tab loads its list when first shown.
 */
class MedicineTopActivity : BaseActivity(),
    PrescriptionRegisterBottomSheetDialog.OnPrescriptionRegisterBottomSheetListener,
    MedicineRegisterConfirmDialog.OnMedicineRegisterConfirmListener,
    CmnErrorDialog.OnCmnErrorListener,
    PrescriptionAddImageBottomSheetDialog.OnPrescriptionAddImageBottomSheetListener {

    /** The photo the camera is writing, for a new prescription transmit. */
    private var cameraFile: File? = null

    /** The album was opened from here (not from a transmit screen), so its choice is for a new transmit. */
    private var albumOpen = false

    lateinit var binding: ActivityMedicineTopBinding2

    /**
     * A newly added tab waiting for its first refresh. showTab sets it and onResumeFragments
     * clears it after calling it, so each tab is refreshed only once this way.
     */
    private var pendingRefresh: SwipeRefreshLayout.OnRefreshListener? = null

    /**
     * One MedicineTopViewModel per activity, shared by the observers below and, through
     * getAnalyticsHelper, by the tabs.
     */
    private val topViewModel: MedicineTopViewModel by lazy {
        ViewModelProvider(this, AppComponentProvider.from(this).viewModelFactoryProvider.get()).get(MedicineTopViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine_top)
        binding.toolbar.title = getString(R.string.medicine_title)
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // Each tab button passes its tag and a factory; the factory runs only when no fragment
        // with that tag exists yet.
        binding.tabTaking.setOnClickListener { showTab(TAKING_TAG) { TakingMedicineTabListFragment() } }
        binding.tabPrescription.setOnClickListener { showTab(PRESCRIPTION_TAG) { PrescriptionTabListFragment() } }
        binding.tabTransmit.setOnClickListener { showTab(TRANSMIT_TAG) { PrescriptionTransmitTabListFragment() } }
        // The photos chosen (album or camera) start a new transmit with them.
        topViewModel.selectedImages.observe(this) { images ->
            startActivity(Intent(this, PrescriptionTransmitActivity::class.java)
                .putExtra("PRESCRIPTION_TRANSMIT_PARAMS_KEY", PrescriptionTransmitParams(imageList = images)))
        }
        // The event is used only when this activity opened the album. albumOpen is reset after
        // every event, used or not, so a later event from another screen's album is ignored.
        Bus.listen(PhotoSelectedEvent::class.java).subscribe { if (albumOpen) topViewModel.setSelectedPhoto(it.selectedPhoto); albumOpen = false }.autoDispose(this)
        topViewModel.loadingEvent.observe(this) { if (it) showLoading(false) else hideLoading() }
        topViewModel.errorMessage.observe(this) { showError(it) }
        // On a fresh start the taking tab is shown first; after recreation, the restored fragments
        // are left as they were.
        if (savedInstanceState == null) showTab(TAKING_TAG) { TakingMedicineTabListFragment() }
    }

    override fun onResume() {
        super.onResume()
        // Back on this screen: an album opened from here has been closed, chosen or not.
        albumOpen = false
        topViewModel.trackTypeWithActivity(this, FirebaseAnalyticsScreenType.MEDICINE_VITAL)
    }

    /** Shows the tab [tag] (made by [create] the first time), which then loads its list. */
    private fun showTab(tag: String, create: () -> Fragment) {
        val manager = supportFragmentManager
        val shown = manager.findFragmentByTag(tag)
        val transaction = manager.beginTransaction()
        // Every other fragment in the container is hidden rather than removed, so a tab keeps its
        // view and list when it is left and shown again.
        manager.fragments.filter { it.id == R.id.container && it !== shown }.forEach { transaction.hide(it) }
        val tab = shown?.also { transaction.show(it) } ?: create().also { transaction.add(R.id.container, it, tag) }
        // commitNow applies the change immediately, so tab.view can be checked right afterwards.
        transaction.commitNow()
        if (shown == null) {
            // Only tabs that implement OnRefreshListener are refreshed; for any other tab,
            // pendingRefresh becomes null.
            pendingRefresh = tab as? SwipeRefreshLayout.OnRefreshListener
            // If the new tab's view already exists, the refresh runs now through
            // onResumeFragments; otherwise it waits for the activity's next onResumeFragments.
            if (tab.view != null) onResumeFragments()
        }
    }

    /** A tab just added loads its list once its view is there. */
    override fun onResumeFragments() {
        super.onResumeFragments()
        // Runs the pending refresh, if there is one, and clears it, so later resumes do not reload
        // the tab.
        pendingRefresh?.onRefresh()
        pendingRefresh = null
    }

    /** An authentication error: logged out, back to the login screen. */
    fun logoutAndMoveToLogin() {
        LogoutHelper.execute(this)
        moveToLogin()
    }

    /** An error of a tab's call, in the common error dialog. */
    fun showError(error: Any) {
        // An AlertMessageModel shows its message, or the empty string when the message is null;
        // any other value shows its toString.
        val message = if (error is AlertMessageModel) error.message.orEmpty() else error.toString()
        CmnErrorDialog.show(supportFragmentManager, message, getString(R.string.common_button_label_ok), null)
    }

    /** Same as [showError]. */
    fun showErrorMessage(error: Any) = showError(error)

    /** A prescription of the list, to see and edit. */
    fun showPrescriptionDetail(model: PrescriptionTabScreenModel) {
        // Started under REGISTER_REQUEST; this activity's onActivityResult takes no action on that
        // code.
        startActivityForResult(Intent(this, PrescriptionRegisterTopActivity::class.java)
            .putExtra(PrescriptionRegisterTopActivity.MODEL_KEY, model), REGISTER_REQUEST)
    }

    override fun onQrReadClick(dialog: PrescriptionRegisterBottomSheetDialog) {
        startActivityForResult(Intent(this, PrescriptionQrReadActivity::class.java), REGISTER_REQUEST)
    }

    /** A new prescription of today, entered by hand. */
    override fun onManualInputClick(dialog: PrescriptionRegisterBottomSheetDialog) {
        // Today's date from LocalDate.toString, in the same year-month-day form that the register
        // screen's date picker writes.
        val model = PrescriptionTabScreenModel(medicine = PrescriptionDispensingModel(dispensingDate = LocalDate.now().toString()))
        startActivityForResult(Intent(this, PrescriptionRegisterTopActivity::class.java)
            .putExtra(PrescriptionRegisterTopActivity.MODEL_KEY, model), REGISTER_REQUEST)
    }

    override fun onMedicineRegisterConfirm(dialog: MedicineRegisterConfirmDialog) {
        // Confirming opens the bottom sheet whose choices come back as onQrReadClick or
        // onManualInputClick.
        PrescriptionRegisterBottomSheetDialog.Launcher.show(supportFragmentManager)
    }

    /** The tracker the tabs report their events to. */
    fun getAnalyticsHelper() = topViewModel.trackerUseCase

    override fun onGallerySelected(dialog: PrescriptionAddImageBottomSheetDialog) {
        // Set just before the album starts, so that its PhotoSelectedEvent is taken as the start
        // of a new transmit.
        albumOpen = true
        startActivity(Intent(this, AlbumSelectActivity::class.java)
            .putExtra("SELECTED_CONDITIONS_KEY", PhotoSelectConditionsModel(SelectModeType.MULTIPLE, 0, 10))
            .putExtra("FROM_SCREEN_KEY", "FROM_SCREEN_NAME_PRESCRIPTION"))
    }

    override fun onCameraSelected(dialog: PrescriptionAddImageBottomSheetDialog) {
        // Each photo gets a new file in the app's external pictures folder, named after the
        // current time in milliseconds, and the file is kept in cameraFile for the result.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "prescription_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        // The camera app writes through a content URI from FileProvider. The authority
        // packageName.fileprovider must match a provider declared for this app, or getUriForFile
        // throws.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file)), CAMERA_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = cameraFile
        // Only a successful camera result with a file is saved. A cancelled capture, any other
        // request code, or a null cameraFile does nothing here.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && file != null) {
            // The view model receives both the file path and a URI built the same way as the one
            // given to the camera.
            topViewModel.saveCameraStreamImage(file.path, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    /**
     * Closing the error dialog needs no action on this screen.
     */
    override fun onConfirm(dialog: CmnErrorDialog, text: String?) {
    }

    override fun onCancel(dialog: CmnErrorDialog) {
    }

    companion object {
        private const val TAKING_TAG = "TakingMedicineTabListFragment"
        private const val PRESCRIPTION_TAG = "PrescriptionTabListFragment"
        /**
         * The request codes must differ so that onActivityResult can tell the camera's result,
         * 102, from the register screens' results, 100.
         */
        private const val REGISTER_REQUEST = 100
        private const val TRANSMIT_TAG = "PrescriptionTransmitTabListFragment"
        private const val CAMERA_REQUEST = 102
    }
}
