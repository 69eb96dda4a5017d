/*
 * Shows one prescription image full-screen with zoom, either decoding it from device storage by id
 * and path or downloading it by URL through Glide. Launch values come from the IntentFactory
 * extras on a fresh start, or from the saved-state bundle after recreation, under the same keys
 * both ways. The activity observes the view model's loading, error, close and delete-dialog
 * events. Confirming deletion returns the image index to the caller and finishes. The deletable
 * flag both reveals the delete button and picks which analytics screen and close-button event are
 * recorded.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.viewer

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import databinding.ActivityPrescriptionPictureViewerBinding

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog.PrescriptionTransmitImageDeleteConfirmDialog
import jp.welvovan.karte.presentation.ui.login.docomo_login.ButtonClickListener
import jp.welvovan.karte.utils.ImageFileUtils

import transformation.ImageTransformation

import di.AppComponentProvider
import common.getBoolean
import common.getInt
import common.getString
import common.getStringOrNull

/**
 * [調剤薬局送信] 画像拡大
 */
class PrescriptionPictureViewerActivity : BaseActivity(), PrescriptionTransmitImageDeleteConfirmDialog.OnConfirmListener {

    /**
     * Each key names both the launch extra and the saved-state entry, so either source is read the
     * same way in onCreate.
     */
    companion object {
        private const val DEFAULT_INDEX: Int = 0

        private const val IS_STORAGE_KEY = "IS_STORAGE_KEY"
        private const val URL_KEY = "URL_KEY"
        private const val ID_KEY = "ID_KEY"
        private const val PATH_KEY = "PATH_KEY"
        private const val INDEX_KEY = "INDEX_KEY"
        private const val DELETABLE_KEY = "DELETABLE_KEY"
    }

    /**
     * Assigned from the app component at the start of onCreate, which must happen before viewModel
     * is first read because the lazy delegate uses this factory.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var binding: ActivityPrescriptionPictureViewerBinding
    private val viewModel: PrescriptionPictureViewerViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(PrescriptionPictureViewerViewModel::class.java)
    }

    /** 端末に保存された画像を拡大表示する場合はtrue */
    private var fromStorage: Boolean = true
    /** 画像の削除ボタンを表示する場合はtrue */
    private var deletable: Boolean = false
    /** 画像のURL */
    private var url: String = ""
    /** 画像のID */
    private var targetId: Long = 0
    /** 画像のパス */
    private var path = ""
    /** 画像のインデックス */
    private var imageIndex: Int = 0

    /**
     * Every argument maps to one extra that onCreate reads back when there is no saved state.
     */
    object IntentFactory {
        fun createIntent(context: BaseActivity, fromStorage: Boolean, url: String, targetId: Long, path: String, index: Int, deletable: Boolean): Intent {
            val intent = Intent(context, PrescriptionPictureViewerActivity::class.java)
            intent.putExtra(IS_STORAGE_KEY, fromStorage)
            intent.putExtra(URL_KEY, url)
            intent.putExtra(ID_KEY, targetId)
            intent.putExtra(PATH_KEY, path)
            intent.putExtra(INDEX_KEY, index)
            intent.putExtra(DELETABLE_KEY, deletable)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModelFactory = AppComponentProvider.get(applicationContext).appComponent.viewModelFactoryProvider.get()

        // Only a fresh launch reads the intent; after recreation the values from
        // onSaveInstanceState are used, with defaults that match the field initializers.
        if (savedInstanceState == null) {
            fromStorage = intent.getBoolean(IS_STORAGE_KEY)
            url = intent.getString(URL_KEY)
            targetId = intent.getLongExtra(ID_KEY, 0)
            // A missing path becomes an empty string, so path is never null.
            path = intent.getStringOrNull(PATH_KEY).orEmpty()
            imageIndex = intent.getInt(INDEX_KEY)
            deletable = intent.getBoolean(DELETABLE_KEY)
        } else {
            fromStorage = savedInstanceState.getBoolean(IS_STORAGE_KEY, true)
            url = savedInstanceState.getString(URL_KEY, "")
            targetId = savedInstanceState.getLong(ID_KEY, 0)
            path = savedInstanceState.getString(PATH_KEY, "")
            imageIndex = savedInstanceState.getInt(INDEX_KEY, DEFAULT_INDEX)
            deletable = savedInstanceState.getBoolean(DELETABLE_KEY, false)
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_prescription_picture_viewer)

        binding.model = viewModel
        binding.activity = this
        lifecycle.addObserver(viewModel)

        binding.ivSnapshot.maximumScale = 5f
        val attacher = binding.ivSnapshot.attacher
        // When the view has no attacher, no custom double-tap listener is installed.
        if (attacher != null) {
            attacher.setOnDoubleTapListener(ViewerDoubleTapListener(attacher))
        }

        observe(viewModel.loadingEvent, this) { loading ->
            binding.progressBar.setVisible(loading)
        }

        observe(viewModel.errorMessage, this) { message ->
            check(message is String) { "Illegal ArgumentError" }
            AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton(R.string.ok, ButtonClickListener({ isPositive, _ ->
                        if (isPositive) {
                            finish()
                        }
                    }, 1))
                    .setCancelable(false)
                    .show()
        }

        observe(viewModel.deleteDialogEvent, this) {
            val manager = supportFragmentManager
            val dialog = PrescriptionTransmitImageDeleteConfirmDialog()
            dialog.arguments = Bundle()
            // The tag lookup stops repeated delete events from stacking a second confirmation
            // dialog while one is already showing.
            if (manager.findFragmentByTag("PrescriptionTransmitImageDeleteConfirmDialog") == null) {
                dialog.show(manager, "PrescriptionTransmitImageDeleteConfirmDialog")
            }
        }

        /** 閉じるボタン */
        observe(viewModel.closeEvent, this) {
            // When deletable is true the form close-button event is logged, otherwise the detail
            // one.
            viewModel.getTrackerUseCase().trackEvent(if (deletable) FirebaseAnalyticsEventType.PRESCRIPTION_SEND_FORM_IMG_CLOSE_BTN else FirebaseAnalyticsEventType.PRESCRIPTION_SEND_DETAIL_IMG_CLOSE_BTN)
            finish()
        }

        if (fromStorage) {
            viewModel.loadingEvent.value = true
            val bitmap = ImageFileUtils.loadBitmap(3000, targetId, this, path)
            // Clearing first means a null decode result leaves the view blank rather than keeping
            // an earlier image.
            binding.ivSnapshot.setImageDrawable(null)
            if (bitmap != null) {
                // 横長の画像は90度回転して縦向きで表示する
                val adjusted = if (bitmap.width > bitmap.height) {
                    val matrix = Matrix()
                    matrix.postRotate(90f)
                    // For example, a 4000x3000 bitmap becomes 3000x4000; square and portrait
                    // bitmaps pass through unchanged, and the true filter flag smooths the rotated
                    // pixels.
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                } else {
                    bitmap
                }
                binding.ivSnapshot.setImageBitmap(adjusted)
            }
            viewModel.loadingEvent.value = false
        } else {
            // The image is fetched by URL and passed through ImageTransformation;
            // DiskCacheStrategy.ALL keeps both the original and the transformed data on disk, and
            // ImageLoadListener receives the bitmap.
            Glide.with(this).asBitmap().load(url).transform(ImageTransformation()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ImageLoadListener(this))
        }

        // 削除ボタン表示
        if (deletable) {
            // The button is only ever shown here, never hidden, so a non-deletable viewer relies
            // on the layout's initial visibility.
            binding.btnDelete.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Tracking runs on every resume, not only the first, with the screen type chosen by
        // deletable in the same way as the close event.
        viewModel.getTrackerUseCase().trackScreen(this, if (deletable) FirebaseAnalyticsScreenType.PRESCRIPTION_SEND_FORM_IMG else FirebaseAnalyticsScreenType.PRESCRIPTION_SEND_DETAIL_IMG)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes every launch value under the keys the restore branch of onCreate reads.
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_STORAGE_KEY, fromStorage)
        outState.putString(URL_KEY, url)
        outState.putLong(ID_KEY, targetId)
        outState.putString(PATH_KEY, path)
        outState.putInt(INDEX_KEY, imageIndex)
        outState.putBoolean(DELETABLE_KEY, deletable)
    }

    /** 削除確定 */
    override fun onDeleteConfirmed(from: PrescriptionTransmitImageDeleteConfirmDialog) {
        // The index of the image on screen goes back under "delete_index" with result code 1001
        // for the caller to act on; the dialog argument itself is not used.
        val data = Intent()
        data.putExtra("delete_index", imageIndex)
        setResult(1001, data)
        finish()
    }
}
