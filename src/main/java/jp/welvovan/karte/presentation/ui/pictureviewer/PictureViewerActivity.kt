/*
 * Shows one picture full screen with pinch zoom. The picture comes either from local storage by id
 * and path, or from a URL through Glide. Its source settings are read in onCreate from the saved
 * state if there is one, or from the launching intent otherwise. onSaveInstanceState writes back
 * the same four keys, so the choice survives recreation. The view model's error, close and loading
 * LiveData drive a dialog, finishing the activity and the progress bar.
 */
package jp.welvovan.karte.presentation.ui.pictureviewer

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.GestureDetector.OnDoubleTapListener
import android.view.MotionEvent
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import di.getAppComponent
import common.getBoolean
import common.getString
import common.getStringOrNull
import databinding.ActivityPictureViewerBinding
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeEvent
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.utils.ImageFileUtils
import util.Logger

class PictureViewerActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: ActivityPictureViewerBinding

    /**
     * Stays 0 when neither the saved state nor the intent supplies an id.
     */
    var imageId: Long = DEFAULT_VALUE.toLong()

    private val viewModel: PictureViewerViewModel by lazy {
        ViewModelProvider(this@PictureViewerActivity, viewModelFactory).get(
            PictureViewerViewModel::class.java
        )
    }

    var isStorage = true

    var url = ""

    var path = ""

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before the lazy viewModel is first read at the binding step, since the lazy
        // block uses this factory.
        viewModelFactory = applicationContext.getAppComponent().component.viewModelFactoryProvider.get()
        // Saved state wins over the intent, so a recreated activity keeps the values it was last
        // showing.
        savedInstanceState?.run {
            val isExternalStorage = this.getBoolean("IS_STORAGE_KEY", true)
            isStorage = isExternalStorage
            val urlString = this.getString("URL_KEY", "")
            url = urlString
            imageId = getLong("ID_KEY", DEFAULT_VALUE.toLong())
            path = this.getString("PATH_KEY", "")
        } ?: run {
            isStorage = intent.getBoolean("IS_STORAGE_KEY")
            url = intent.getString("URL_KEY")
            imageId = intent.getLongExtra("ID_KEY", DEFAULT_VALUE.toLong())
            // A missing path becomes an empty string, so path is never null.
            path = intent.getStringOrNull("PATH_KEY") ?: ""
        }
        Logger.log("### isStorage:[$isStorage] url:[$url] id:[$imageId] ###")
        binding = DataBindingUtil.setContentView(this, R.layout.activity_picture_viewer)
        binding.vm = viewModel
        binding.lifecycleOwner = this
        // Lets the view model receive this activity's lifecycle events.
        lifecycle.addObserver(viewModel)
        binding.photoView.maximumScale = 5.0f
        // Double taps return false, so they are not reported as consumed, while a confirmed single
        // tap returns true.
        binding.photoView.attacher?.apply {
            setOnDoubleTapListener(object : OnDoubleTapListener {
                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    return false
                }

                override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
                    return false
                }

                override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                    return true
                }
            })
        }

        viewModel.loadingEvent.observeEvent(this) {
            binding.progressBar.setVisible(it)
        }
        viewModel.errorMessage.observeEvent(this) { message ->
            check(message is String) { "Illegal ArgumentError" }
            // Finishes only on the positive button; the second argument is ignored.
            val callback: (Boolean, Boolean) -> Unit = { isPositive, _ ->
                if (isPositive) {
                    finish()
                }
            }
            AlertDialog.Builder(this@PictureViewerActivity)
                .setMessage(message)
                .setPositiveButton(2131820760) { _, _ -> callback(true, false) }
                .setCancelable(false)
                .show()
        }
        viewModel.closeEvent.observeEvent(this) {
            finish()
        }
        // Storage mode decodes the bitmap synchronously on this thread; otherwise Glide fetches
        // the URL asynchronously.
        if (isStorage) {
            viewModel.loadingEvent.value = true
            val bitmap = ImageFileUtils.loadBitmap(3000, imageId, this, path)
            viewModel.loadingEvent.value = false
            binding.photoView.setImageBitmap(bitmap)
        } else {
            Glide.with(this)
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        binding.photoView.setImageBitmap(bitmap)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // empty
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.getTrackerUseCase().track(
            this@PictureViewerActivity,
            FirebaseAnalyticsScreenType.FOOD_DETAIL_PHOTO
        )
    }

    /**
     * Writes the same keys that onCreate reads back from savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("IS_STORAGE_KEY", isStorage)
        outState.putString("URL_KEY", url)
        outState.putLong("ID_KEY", imageId)
        outState.putString("PATH_KEY", path)
    }
}
