/*
 * Shows a help screen with a title and an image whose address or name arrives as a string in the
 * launching intent, under a toolbar whose up arrow is drawn as a close icon. onCreate inflates the
 * binding first, because loadImage and the click listener both read it, then reads the extras and
 * starts the load. Glide reports success or failure through a listener that posts a runnable
 * holding this activity to the UI thread.
 */
package jp.welvovan.karte.presentation.ui.help

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import databinding.ActivityHelpBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.base.BaseActivity

class HelpActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    /**
     * Assigned in onCreate, so calling loadImage before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityHelpBinding

    fun loadImage(imageUrl: String) {
        // An empty string skips the request, so neither runnable is ever posted.
        if (imageUrl.isNotEmpty()) {
            val listener = object : RequestListener<Bitmap> {
                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                                             dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    runOnUiThread(ImageLoadedRunnable(this@HelpActivity))
                    // Returning false lets Glide still put the bitmap into the target itself.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?,
                                          isFirstResource: Boolean): Boolean {
                    runOnUiThread(ImageLoadFailedRunnable(this@HelpActivity))
                    // Returning false leaves Glide's own failure handling on the target in place.
                    return false
                }
            }

            Glide.with(this).asBitmap().load(imageUrl).listener(listener)
                    .format(DecodeFormat.PREFER_ARGB_8888).fitCenter().into(binding.helpImage)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_help)
        setSupportActionBar(binding.toolbar)
        // The toolbar's own title is blanked so only titleText shows the text.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_white)
        // A missing extra gives null, which leaves titleText empty.
        val title: String? = intent.getStringExtra("key_title")
        binding.titleText.text = title
        binding.shadow.bringToFront()
        // The !! makes a launch without this extra crash with a NullPointerException.
        val imageResource: String = intent.getStringExtra("image_resource")!!
        loadImage(imageResource)
        binding.helpImageButton.setOnClickListener(
                HelpImageClickListener(this, imageResource))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
